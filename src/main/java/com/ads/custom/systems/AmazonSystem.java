/*
 * Loads a 320x50 Amazon banner into the shared layout and reports its result to BaseSystem;
 * mContext must be an Activity for the AdLayout.
 */
package com.ads.custom.systems;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ads.custom.AdInterface;
import com.ads.custom.BaseSystem;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.dorlatia.theblaze.Debug;

public class AmazonSystem extends BaseSystem
{
	public AdLayout adLayout;
	
	public AmazonSystem( Context context, FrameLayout frameLayout, BaseAdData adData, AdInterface adInterface )
	{
		super( context, frameLayout, adData, adInterface );
	}
	
	@Override
	public void loadAd()
	{
		Debug.v();
		AmazonData data=(AmazonData)mAdData;
		// An empty app key fails over at once, without registering.
		if (TextUtils.isEmpty(data.appKey))
		{
			Debug.v("amazon id is null");
			adFailed();
		}
		else
		{	
			// A registration error is only printed; loading still goes ahead with the layout
			// below.
			try
			{
				AdRegistration.registerApp(mContext);
				AdRegistration.setAppKey(data.appKey);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			adLayout = new AdLayout((Activity) mContext, AdSize.SIZE_320x50);
			// Only load and failure results are reported; expand, dismiss and collapse events are
			// ignored.
			adLayout.setListener(new AdListener()
			{				
				@Override
				public void onAdLoaded(Ad ad, AdProperties adProperties)
				{
					Debug.v();
					adLoaded();
				}
				
				@Override
				public void onAdFailedToLoad(Ad ad, AdError adError)
				{
					Debug.v("error: " + adError.getMessage());
					adFailed();
				}
				
				@Override
				public void onAdExpanded(Ad ad)
				{}
				
				@Override
				public void onAdDismissed(Ad ad)
				{}
				
				@Override
				public void onAdCollapsed(Ad ad)
				{}
			});
			mFrameLayout.addView( adLayout );
			adLayout.loadAd();
		}	
	}
	
	@Override
	public void destroyAd()
	{
		Debug.v();
		// Removing the pending check first keeps a destroyed banner from starting another
		// failover.
		mHandler.removeCallbacks(mRunnable);
		if ( adLayout != null )
			adLayout.destroy();
	}
}
