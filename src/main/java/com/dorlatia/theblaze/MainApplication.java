/*
 * At process start, stores the application context in a static field for code that has no Context
 * of its own. It also reads the production flag from resources and initialises settings and screen
 * metrics.
 */
package com.dorlatia.theblaze;

import android.app.Application;
import android.content.Context;

import com.dorlatia.theblaze.settings.AppSettings;

import java.util.Locale;

public class MainApplication extends Application {

	private static Context mContext;
	public static boolean bIsProduction;

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = getApplicationContext();
		bIsProduction = getResources().getBoolean(R.bool.is_production);
		Debug.v("Language Name: " + Locale.getDefault().getDisplayLanguage());
		Debug.v("Language Code: " + Locale.getDefault().getLanguage());

		AppSettings.init();
        // Runs before any activity, so the screen width is known before adapters size images.
        UiUtils.initDisplayMetrics(mContext);

	}

	// Returns the application context
	public static Context getAppContext() {
		return mContext;
	}
}
