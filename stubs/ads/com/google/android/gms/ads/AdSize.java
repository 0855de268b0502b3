// Stand-in for the ad service's AdSize, which can't be had here: it names the sizes that the app asks for.
package com.google.android.gms.ads;

public final class AdSize
{
	/**
	 * Has no width or height, unlike the real constant.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
	
	private AdSize()
	{
	}
}
