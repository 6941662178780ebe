/*
 * Hosts one WebViewFragment for a single story or a search. The launching intent's extras pass
 * straight through as the fragment's arguments, and its title extra, when present, becomes the
 * activity title.
 */
package com.dorlatia.theblaze.activity;

import android.os.Bundle;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.fragment.BaseFragment;
import com.dorlatia.theblaze.fragment.WebViewFragment;

/**
 * Shows one story, or a search, in a WebViewFragment that takes the intent's extras as its
 * arguments.
 */
public class StoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.v();
		setContentView(R.layout.activity_story);

		String title = getIntent().getStringExtra(BaseFragment.ARG_TITLE);
		if (title != null) {
			setTitle(title);
		}

		// After a restore the fragment manager brings back the earlier fragment itself, so adding
		// a new one here would put a second copy over it.
		if (savedInstanceState == null) {
			WebViewFragment fragment = new WebViewFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment, BaseFragment.TAG_FRAGMENT).commit();
		}
	}
}
