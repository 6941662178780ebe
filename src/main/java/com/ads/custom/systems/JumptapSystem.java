/*
 * Builds a Jumptap ad view from three required ids plus the app's package, version and language,
 * and adds it to the shared layout. No load call is made here. The outcome arrives through the
 * listener, where a new ad maps to adLoaded and an error or missing ad maps to adFailed. Until one
 * arrives, BaseSystem's 10-second check decides the outcome. destroyAd only cancels that check.
 */
package com.ads.custom.systems;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ads.custom.AdInterface;
import com.ads.custom.BaseSystem;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.Utils;

import java.util.Locale;

public class JumptapSystem extends BaseSystem
{
	public JtAdView adView;
	
	public JumptapSystem( Context context, FrameLayout frameLayout, BaseAdData adData, AdInterface adInterface )
	{
		super(context,frameLayout,adData,adInterface);
	}
	
	@Override
	public void loadAd()
	{
		JumptapData data=(JumptapData)mAdData;
		
		// All three ids are needed; any empty one fails over at once, and the return skips
		// building the view.
		if (TextUtils.isEmpty(data.publisherId) || TextUtils.isEmpty(data.siteId)
				|| TextUtils.isEmpty(data.spotId))
		{
			adFailed();
			return;
		}
		
		JtAdWidgetSettings s = JtAdWidgetSettingsFactory.createWidgetSettings();
	 	s.setPublisherId(data.publisherId);
	 	s.setSpotId(data.spotId);
    	s.setSiteId(data.siteId);
    	s.setApplicationId(Utils.getApplicationPackageName(mContext));
    	s.setApplicationVersion(Utils.getApplicationVersion(mContext));
    	
    	// Sends the device's default language code, for example "en".
    	String language = Locale.getDefault().getLanguage();
	    s.setLanguage(language);
		
	    // An exception while creating or adding the view counts as a failed load.
	    try
	    {
	    	JtAdView adView = new JtAdView(mContext, s );
			adView.setAdViewListener(new JtAdViewListener()
			{
				@Override
				public void onExpand(JtAdView adView, int spotId)
				{}
	
				@Override
				public void onEndAdInteraction(JtAdView adView, int spotId)
				{}

				@Override
				public void onContract(JtAdView adView, int spotId)
				{}

				@Override
				public void onBeginAdInteraction(JtAdView adView, int spotId)
				{}

				@Override
				public void onBannerClicked(JtAdView adView, int spotId)
				{}
	
				// An ad error has occurred
				@Override
				public void onAdError(JtAdView adView, int spotId, int status)
				{
					((Activity) mContext).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Posting here and again inside adFailed means the failover runs on
							// the UI thread, whatever thread delivers the callback.
							adFailed();
						}
					});
				}
	
				@Override
				public void onFocusChange(JtAdView adView, int spotId, boolean hasFocus)
				{}
	
				@Override
				public void onHide(JtAdView adView, int spotId)
				{}
				
				@Override
				public void onInterstitialDismissed(JtAdView adView, int spotId)
				{}
				
				@Override
				public void onLaunchActivity(JtAdView adView, int spotId)
				{}
				
				// A delivered ad marks the load as done, so the pending 10-second check finds it
				// loaded and does nothing.
				@Override
				public void onNewAd(JtAdView adView, int spotId, String impressionInfo)
				{
					((Activity) mContext).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							adLoaded();
						}
					});
				}
				
				// Finding no ad is handled like an error: a single failover, guarded by
				// BaseSystem's flag.
				@Override
				public void onNoAdFound(JtAdView adView, int spotId)
				{
					((Activity) mContext).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							adFailed();
						}
					});
				}
				
				@Override
				public void onReturnFromActivity(JtAdView adView, int spotId)
				{}
			});
			// The view is added only after its listener is attached, so no result goes unreported.
			mFrameLayout.addView( adView );
	    }
	    catch(Exception e)
		{
			e.printStackTrace();
			adFailed();
		}
	}
	
	@Override
	public void destroyAd()
	{
		Debug.v();
		// Only the timeout is cancelled; the ad view stays until BaseBanner empties the layout.
		mHandler.removeCallbacks(mRunnable);
	}
}
