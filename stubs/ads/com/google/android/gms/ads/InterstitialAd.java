// Stand-in for the ad service's full-screen ad, which can't be had here. A load completes once the main
// thread handles it: the ad then counts as loaded and its listener hears onAdLoaded. show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	
	private AdListener adListener;
	private boolean loaded;
	
	public InterstitialAd(Context context)
	{
	}
	
	public void setAdUnitId(String adUnitId)
	{
	}
	
	public void setAdListener(AdListener adListener)
	{
		
		this.adListener = adListener;
		
	}
	
	/**
	 * Never fails, unlike the real ad, which may report onAdFailedToLoad.
	 */
	public void loadAd(AdRequest request)
	{
		
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			
			@Override
			public void run()
			{
				
				loaded = true;
				
				if (adListener != null)
				{
					
					adListener.onAdLoaded();
					
				}
				
			}
			
		});
		
	}
	
	public boolean isLoaded()
	{
		
		return loaded;
		
	}
	
	public void show()
	{
	}
}
