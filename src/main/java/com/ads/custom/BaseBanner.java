/*
 * Shows one banner at a time by walking the configured ad networks in order. init loads the list
 * from AdSettings and resets the position. createAd then builds the system for the current entry.
 * Inactive entries, and systems that report failure, call startAdFailover, which clears the
 * wrapper, advances the index and tries the next entry. When the index runs past the list, the
 * chain stops and no ad is shown.
 */
package com.ads.custom;

import android.content.Context;
import android.widget.FrameLayout;

import com.ads.custom.systems.AdmobData;
import com.ads.custom.systems.AdmobSystem;
import com.ads.custom.systems.AmazonData;
import com.ads.custom.systems.AmazonSystem;
import com.ads.custom.systems.BaseAdData;
import com.ads.custom.systems.JumptapData;
import com.ads.custom.systems.JumptapSystem;
import com.ads.custom.systems.MopubData;
import com.ads.custom.systems.MopubSystem;
import com.dorlatia.theblaze.Debug;

import java.util.ArrayList;

public class BaseBanner implements AdInterface
{
	// Status indicators
	public ArrayList<BaseAdData> adSystems=new ArrayList<BaseAdData>();
	/**
	 * Index into adSystems of the entry being shown or tried; it only grows until init resets it
	 * to 0.
	 */
	public int currentAdSystem;
	
	public AdmobSystem admobSystem;
	public BaseAdData mAdData;
	public String mAdUnitId;
	public AmazonSystem amazonSystem;
	public JumptapSystem jumptapSystem;
	public MopubSystem mopubSystem;
	
	// Layout for creating the ad
	public FrameLayout mAdWrapperView;
	public Context mContext;
	
	public BaseBanner( FrameLayout adWrapperView, Context context )
	{
		Debug.v();
		mAdWrapperView = adWrapperView;
		mContext = context;
	}
		
	// *****************************************************************
	// Public functions
	// *****************************************************************
	public void init()
	{
		// Must run before createAd; without it the list is empty and createAd does nothing.
		adSystems=AdSettings.getAdSystems(mContext);
		currentAdSystem=0;
	}
	
	public void createAd()
	{
		Debug.v();
		// The bounds test ends the failover chain: with three entries, index 3 fails 3 <= 2 and
		// nothing is created.
		if ((adSystems!=null)&&(mAdWrapperView!=null)&&(mContext!=null)
				&&(currentAdSystem<=(adSystems.size()-1)))
		{
			// Building a system starts its timeout and load at once. An inactive entry goes
			// straight to startAdFailover, which calls createAd again for the next index.
			mAdData=adSystems.get(currentAdSystem);
			if (mAdData instanceof AmazonData)
			{
				Debug.v("AMAZON DATA");
				if (mAdData.active)
					amazonSystem=new AmazonSystem(mContext,mAdWrapperView,mAdData,this);
				else
					startAdFailover();
			}
			else if (mAdData instanceof AdmobData)
			{
    			Debug.v("ADMOB DATA");
   				if (mAdData.active)
   					admobSystem=new AdmobSystem(mContext,mAdWrapperView,mAdData,this);
   				else
					startAdFailover();
			}
			else if (mAdData instanceof MopubData)
    		{
    			Debug.v("MOPUB DATA");
    			if (mAdData.active)
    				mopubSystem=new MopubSystem(mContext,mAdWrapperView,mAdData,this);
    			else
    				startAdFailover();
    		}
    		else if (mAdData instanceof JumptapData)
    		{
    			Debug.v("JUMPTAP DATA");
    			if (mAdData.active)
       				jumptapSystem=new JumptapSystem(mContext, mAdWrapperView, mAdData,this);
    			else
    				startAdFailover();
    		}	
		}	
	}
	
	public void destroyAd()
	{
		Debug.v();
		// Every system field still set is destroyed, not only the current one, and the wrapper is
		// emptied so the next system starts with a bare layout.
		if ( mopubSystem != null )
			mopubSystem.destroyAd();	
	  	if ( admobSystem != null )
	  		admobSystem.destroyAd();
	  	if ( jumptapSystem != null )
	  		jumptapSystem.destroyAd();
	  	if ( amazonSystem != null )
	  		amazonSystem.destroyAd();
		mAdWrapperView.removeAllViews();
	}

	// *****************************************************************
	// Public callback methods
	// *****************************************************************
	@Override
	public void startAdFailover()
	{
		Debug.v();
		destroyAd();
		// Destroy, then advance, then create, so the old view is gone before the next network adds
		// its own.
		currentAdSystem=currentAdSystem+1;
		createAd();
	}
}
