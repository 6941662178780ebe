/*
 * Shared base for one ad network's banner attempt, with a load timeout. The constructor sizes the
 * layout, schedules a 10-second check and calls the subclass loadAd. The subclass reports back
 * through adLoaded or adFailed. If the check finds no load reported, or the subclass reports
 * failure, the owner's startAdFailover runs at most once per instance.
 */
package com.ads.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.ads.custom.systems.BaseAdData;
import com.dorlatia.theblaze.Debug;

public abstract class BaseSystem
{
	/**
	 * Milliseconds before an unreported load counts as failed: 10 seconds.
	 */
	public static final int AD_LOAD_TIMEOUT = 10000;
	public Context mContext;
	public FrameLayout mFrameLayout;
	public BaseAdData mAdData;
	public AdInterface mAdInterface;
	public Handler mHandler;
	private boolean isAdLoaded=false;
	private boolean isFailedOver=false;
	public Runnable mRunnable;
	
	public abstract void loadAd();
	public abstract void destroyAd();
	
	public BaseSystem( Context context, FrameLayout frameLayout, BaseAdData adData, AdInterface adInterface )
	{
		Debug.v();
		mContext=context;	
		mFrameLayout=frameLayout;
		// Needs the layout to already have layout params; subclasses may override these sizes in
		// loadAd.
		mFrameLayout.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		mFrameLayout.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
		mAdData=adData;
		mAdInterface=adInterface;
		isAdLoaded=false;
		
		mHandler=new Handler();
		// The Handler runs this on the constructing thread's looper, and it hops to the UI thread,
		// where all flag changes happen; mContext must be an Activity for these casts.
		mRunnable=new Runnable()
		{
			@Override
			public void run()
			{
				((Activity) mContext).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						timesUp();
					}
				});
			}
		};
		// The timer starts before loadAd, so an immediate failure inside loadAd can cancel it.
		startTimer();
		// This runs before the subclass constructor body, so a subclass field set in loadAd keeps
		// its value only if it has no initializer.
		loadAd();
	}
	
	public void adLoaded()
	{
		Debug.v();
		((Activity) mContext).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				isAdLoaded=true;
			}
		});
	}
	
	/**
	 * Cancels the timeout, and ignores a later report, so the same system does not trigger failover
	 * a second time.
	 */
	public void adFailed()
	{
		Debug.v();
		((Activity) mContext).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isFailedOver)
					return;
				isFailedOver=true;
				isAdLoaded=false;
				mHandler.removeCallbacks(mRunnable);
				mAdInterface.startAdFailover();
			}
		});
	}
	
	// ***************************************************************************************
	// Timer
	// ***************************************************************************************
	public void startTimer()
	{
		Debug.v();
		mHandler.postDelayed(mRunnable, AD_LOAD_TIMEOUT);
	}
	
	public void timesUp()
	{
		Debug.v("isAdLoaded: " + isAdLoaded);
		// A reported load does not cancel the timer; the check still runs and simply finds the
		// flag set.
		if ( !isAdLoaded ) 
			adFailed();
	}
}
