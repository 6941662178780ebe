/*
 * Shared base activity: it keeps itself in mContext, turns on the action bar up arrow, lets the
 * back key step back through a web fragment's page history, and refreshes ad settings on every
 * resume.
 */
package com.dorlatia.theblaze.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.ads.custom.AdSettings;
import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.fragment.WebViewFragment;

public class BaseActivity extends ActionBarActivity {

	public Context mContext; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.v();
		mContext = this;
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Debug.v();
		// "tag_fragment" is the tag MainActivity gives the content fragment it swaps in.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"tag_fragment");
		if (fragment instanceof WebViewFragment) {
			Debug.v("WebViewFragment");
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				WebViewFragment webFragment = ((WebViewFragment) fragment);
				// The key is consumed only when no custom view is showing and the web view has
				// history; otherwise the default back handling runs.
				if (webFragment.mCustomView == null
						&& webFragment.mWebView.canGoBack()) {
					webFragment.hideCustomView();
					webFragment.mWebView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Debug.v();
		AdSettings.updateAdConfig(getApplicationContext());
	}
}
