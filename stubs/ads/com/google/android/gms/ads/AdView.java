// Stand-in for the ad service's banner, which can't be had here: an empty view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View here, whereas the real AdView is a ViewGroup.
 */
public class AdView extends View
{
	
	public AdView(Context context)
	{
		
		super(context);
		
	}
	
	public void setAdUnitId(String adUnitId)
	{
	}
	
	public void setAdSize(AdSize adSize)
	{
	}
	
	public void loadAd(AdRequest request)
	{
	}
}
