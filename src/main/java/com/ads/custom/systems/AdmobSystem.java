/*
 * Loads a smart-size AdMob banner into the shared layout and reports its result to BaseSystem.
 */
package com.ads.custom.systems;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ads.custom.AdInterface;
import com.ads.custom.BaseSystem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorlatia.theblaze.Debug;

public class AdmobSystem extends BaseSystem
{
	public AdView adView;
	
	public AdmobSystem( Context context, FrameLayout frameLayout, BaseAdData adData, AdInterface adInterface )
	{
		super( context, frameLayout, adData, adInterface );
	}
	
	@Override
	public void loadAd()
	{
		Debug.v();
		AdmobData data=(AdmobData)mAdData;
		// An empty unit id fails over at once, without making a request.
		if (TextUtils.isEmpty(data.adUnitId))
		{
			Debug.v("admob id is null");
			adFailed();
		}
		else
		{
			// Creates ad view
			adView = new AdView(mContext);
			adView.setAdUnitId(data.adUnitId);
			adView.setAdSize(AdSize.SMART_BANNER);
		
			// Sets ad profile
			AdRequest request = new AdRequest.Builder().build();
			// The listener is attached before the view is added and loaded; both callbacks go
			// through BaseSystem, which moves the flag changes to the UI thread.
			adView.setAdListener(new AdListener()
			{
				@Override
				public void onAdFailedToLoad(int code)
				{
					Debug.v();
					adFailed();
				}

				@Override
				public void onAdLoaded()
				{
					Debug.v();
					adLoaded();
				}
			});
			
			mFrameLayout.addView( adView );
			
			adView.loadAd(request);
		}	
	}
	
	@Override
	public void destroyAd()
	{
		Debug.v();
		// Cancelling the pending check keeps a destroyed banner from triggering failover later.
		mHandler.removeCallbacks(mRunnable);
		if ( adView != null ) 
			adView.destroy();
	}
}
