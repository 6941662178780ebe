/*
 * Loads a MoPub banner into the shared layout, sized to a fixed 320x50 density-independent box,
 * and reports its result to BaseSystem.
 */
package com.ads.custom.systems;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.ads.custom.AdInterface;
import com.ads.custom.BaseSystem;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.dorlatia.theblaze.Debug;

public class MopubSystem extends BaseSystem
{
	public MoPubView moPubView;
	
	public MopubSystem( Context context, FrameLayout frameLayout, BaseAdData adData, AdInterface adInterface )
	{
		super( context, frameLayout, adData, adInterface );
	}
	
	@Override
	public void loadAd()
	{
		Debug.v();
		MopubData data=(MopubData)mAdData;
		// An empty unit id fails over at once, without creating a view.
		if (TextUtils.isEmpty(data.adUnitId))
			adFailed();
		else
		{
			moPubView = new MoPubView(mContext);
			// The view is added before its unit id and listener are set; loading starts only at
			// the loadAd call below.
			mFrameLayout.addView(moPubView);
			
			moPubView.setAdUnitId(data.adUnitId);

			// Get DisplayMetrics object
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Calculate the screen density
            float pxDensity = dm.density;
            
            // Set MoPub Ad unit size and Fragment Layout Size
            mFrameLayout.getLayoutParams().width = (int) (pxDensity * 320);
        	// Replaces the wrap-content size set by BaseSystem with 320x50 dp in pixels; at
        	// density 2.0 the layout becomes 640 by 100. The cast truncates, so at density 1.33 it
        	// becomes 425 by 66.
        	mFrameLayout.getLayoutParams().height = (int) (pxDensity * 50);
        	
			moPubView.setBannerAdListener(new MoPubView.BannerAdListener()
			{
				@Override
				public void onBannerLoaded(MoPubView banner)
				{
					adLoaded();
				}
				
				@Override
				public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
				{
					adFailed();
				}
				
				@Override
				public void onBannerExpanded(MoPubView banner)
				{}
				
				@Override
				public void onBannerCollapsed(MoPubView banner)
				{}
				
				@Override
				public void onBannerClicked(MoPubView banner)
				{}
			});
			moPubView.loadAd();
		}	
	}
	
	@Override 
	public void destroyAd()
	{
		Debug.v();
		// The timeout is cancelled before the view is destroyed, so a late check cannot start
		// another failover.
		mHandler.removeCallbacks(mRunnable);
		if ( moPubView != null )
			moPubView.destroy();	
	}
}
