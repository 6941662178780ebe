/*
 * Keeps the ad configuration in private preferences and turns it into a list of per-network
 * settings. updateAdConfig refreshes the stored JSON feed in the background at most once an hour.
 * getAdSystems parses whatever feed is stored at that moment into data objects, in feed order. The
 * two share only the preference keys, so a refresh never changes a list already built, and a new
 * feed takes effect the next time getAdSystems runs.
 */
package com.ads.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ads.custom.systems.AdmobData;
import com.ads.custom.systems.AmazonData;
import com.ads.custom.systems.BaseAdData;
import com.ads.custom.systems.JumptapData;
import com.ads.custom.systems.MopubData;
import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSettings
{
	public static final String ADPREFS = "adprefs";
	// Makes sure we retrieve the ad config from the network at least once every
	// hour
	public static final String adTimer = "adprefs_adtimer";
	/**
	 * Milliseconds between network refreshes: 3600000 ms is 60 minutes.
	 */
	private static final int waitTime = 3600000;//1hr
	/**
	 * Preference key holding the raw JSON feed last accepted by DownloadAppConfig.
	 */
	public static final String adFeed = "adprefs_adfeed";
	
	/**
	 * Values of an entry's name field; each one selects a data class in getAdSystems.
	 */
	public static final String AMAZON = "amazon";
	public static final String ADMOB = "admob";
	public static final String MOPUB = "mopub";
	public static final String JUMPTAP = "jumptap";
	
	// Downloads the ad config again once the timer has expired
	public static void updateAdConfig( Context context )
	{
		Debug.v();
		if ( context != null )
		{
			SharedPreferences settings = context.getSharedPreferences(ADPREFS, Context.MODE_PRIVATE);
			
			// A missing timestamp reads as 0, so on first run diff equals the whole current time
			// and the download starts at once.
			long oldTime = settings.getLong(adTimer,0);
			long now = System.currentTimeMillis();
			long diff = now - oldTime;
			
			// Timer expired, get the config from the network
			if ( diff > waitTime )
			{
				// The timestamp is saved before the download starts, so the next attempt waits a
				// full hour whatever the result; for example, a call 30 minutes after a failed
				// download does nothing.
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong(adTimer, now );
				editor.commit();
				
			    // Need to download updated config and save it 
		    	new DownloadAppConfig( context ).execute( "https://adconfig.example/apps/" + context.getPackageName() );
			}
		}
	}
	
	// Builds the list of ad systems from the stored config, active or not
  	public static ArrayList<BaseAdData> getAdSystems( Context context )
	{
		Debug.v();
  		ArrayList<BaseAdData> adList = new ArrayList<BaseAdData>();
  		
  		// An empty or missing feed yields an empty list, which makes BaseBanner.createAd do
  		// nothing.
  		String jsonResults=AdSettings.getAdConfig(context);
  		
  		if (!TextUtils.isEmpty(jsonResults))
  		{
  	  		try
  	  		{
  	  			JSONObject obj=new JSONObject(jsonResults);
  	  			JSONArray ads=obj.optJSONArray("ads");
  	  			int count=ads.length();
  	  			// The list follows the feed's array order, which is the order BaseBanner tries
  	  			// networks during failover; entries with an unknown name are skipped.
  	  			for (int i=0; i<count; i++)
  	  			{
  	  				JSONObject item=ads.getJSONObject(i);
  	  				String name=item.optString("name");
  	  				// optBoolean and optString fall back to false and an empty string, so an entry
  	  				// without these keys is kept but inactive, or fails the id check in its
  	  				// system.
  	  				boolean active=item.optBoolean("active");
  	  				if (name.equals(AMAZON))
  	  				{
  	  					AmazonData data=new AmazonData();
  	  					data.active=active;
  	  					data.appKey=item.optString("appKey");
  	  					adList.add(data);
  	  				}
  	  				else if (name.equals(ADMOB))
  	  				{
  	  					AdmobData data=new AdmobData();
  	  					data.active=active;
  	  					data.adUnitId=item.optString("adUnitId");
  	  					adList.add(data);
  	  				}
  	  				else if (name.equals(MOPUB))
  	  				{
  	  					MopubData data=new MopubData();
  	  					data.active=active;
  	  					data.adUnitId=item.optString("adUnitId");
  	  					adList.add(data);
  	  				}
  	  				else if (name.equals(JUMPTAP))
  	  				{
  	  					JumptapData data=new JumptapData();
  	  					data.active=active;
  	  					data.publisherId=item.optString("publisherId");
  	  					data.spotId=item.optString("spotId");
  	  					data.siteId=item.optString("siteId");
  	  					adList.add(data);
  	  				}
  	  			}
  			}
  			catch (JSONException e)
  			{
  				// On a parse error, the entries parsed so far stay in the returned list.
  				e.printStackTrace();
  			}
  		}
		
  		return adList;
	}
  	
	// Gets ad server config from preferences. If nothing is there, returns an empty string.
	private static String getAdConfig( Context context )
	{
	    SharedPreferences settings = context.getSharedPreferences(ADPREFS, Context.MODE_PRIVATE);
	    String str = settings.getString(adFeed, "");
	    return str;
	}
	
	/**
	 * Downloads off the main thread, then on the main thread replaces the stored feed, but only
	 * with valid JSON that carries an ads array.
	 */
	private static class DownloadAppConfig extends AsyncTask<String, Void, String>
	{
		public Context context=null;
		
		public DownloadAppConfig(Context ctx)
		{
			context=ctx;
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			Debug.v("Url: " + params[0]);
      		String content=Utils.downloadContent(params[0]);
      		return content;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Debug.v("AppConfig: " + result);
			if ((!TextUtils.isEmpty(result))&&(context!=null))
	  		{
  	  	  		try
  	  	  		{
  	  	  			JSONObject obj=new JSONObject(result);
  	  	  			// A feed without an ads array, or one that fails to parse, leaves the previous
  	  	  			// feed in place.
  	  	  			if (obj.optJSONArray("ads") != null)
  	  	  			{
  	  	  				Debug.v("Ad feed contains ad settings");
  	  	  				SharedPreferences settings = context.getSharedPreferences(ADPREFS, Context.MODE_PRIVATE);
  	  	  				SharedPreferences.Editor editor = settings.edit();
  	  	  				editor.putString(adFeed, result);
  	  	  				editor.commit();
  	  	  			}
  				}
  				catch (JSONException e)
  				{
  					e.printStackTrace();
  				}
  			}
		}
	}
}
