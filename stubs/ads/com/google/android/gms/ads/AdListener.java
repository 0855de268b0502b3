// Stand-in for the ad service's AdListener, which can't be had here: the callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded here; the real class has more callbacks.
 */
public abstract class AdListener
{
	
	public void onAdLoaded()
	{
	}
}
