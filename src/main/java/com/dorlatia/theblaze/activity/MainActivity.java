/*
 * Main screen: a navigation drawer lists the current site's categories under a header of site
 * radio buttons, and the content frame shows one fragment for the chosen category. Site and
 * category choices are stored as indexes in the AppSettings singleton, and updateFragment reads
 * them back from there, so each path stores the index before calling selectItem. The category
 * index counts the drawer header as position 0, so list entry n is stored as n + 1. Widget intents
 * arrive through onResume or onNewIntent, select the story's site and category, mark it read on a
 * background thread and open StoryActivity.
 */
package com.dorlatia.theblaze.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.MainApplication;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.database.DatabaseConnector;
import com.dorlatia.theblaze.fragment.GalleryViewFragment;
import com.dorlatia.theblaze.fragment.ListViewFragment;
import com.dorlatia.theblaze.fragment.TextViewFragment;
import com.dorlatia.theblaze.fragment.WebViewFragment;
import com.dorlatia.theblaze.menu.MenuListAdapter;
import com.dorlatia.theblaze.model.CategoryAsset;
import com.dorlatia.theblaze.model.CategoryListAsset;
import com.dorlatia.theblaze.model.SiteAsset;
import com.dorlatia.theblaze.model.SiteListAsset;
import com.dorlatia.theblaze.settings.AppSettings;

public class MainActivity extends BaseActivity {



	private SiteListAsset mSiteListAsset;
	private CategoryListAsset mCategoryListAsset;
	/**
	 * Unchecks every child and checks the chosen one; each child must be a RadioButton whose tag
	 * is its Integer site index. The stored category index is reused for the new site, so it has
	 * to exist in that site's list.
	 */
	public class SiteItemClickListener implements
	    android.widget.RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Debug.v("Radio id: " + checkedId);
			
			for (int i = 0; i < group.getChildCount(); i++) {
				((RadioButton)group.getChildAt(i)).setChecked(false);
			}
			
			RadioButton rbSite = (RadioButton) group.findViewById(checkedId);
			rbSite.setChecked(true);
			int siteIndex = (Integer)rbSite.getTag();
			
			AppSettings.getInstance().setSiteIndex(siteIndex);
			setupDrawerMenu(siteIndex);
			selectItem(AppSettings.getInstance().getSiteCategoryIndex());
		}
	  }
	/**
	 * Drawer positions include the header at 0, so the position is stored as is and updateFragment
	 * subtracts 1.
	 */
	private class MenuItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AppSettings.getInstance().setSiteCategoryIndex(position);
			selectItem(position);
		}
	}
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private MenuListAdapter mMenuListAdapter;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private View mMenuHeaderView;
	
	@Override
	protected void onResume() {
		Debug.v();

		Intent intent = getIntent();
		// A blank Intent has no extras, so on later resumes receivedIntent returns at once.
		receivedIntent(intent);
		// The widget's story is opened once, not again on each later resume
		setIntent(new Intent());
		super.onResume();
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Debug.v();
		// getIntent is not replaced here, so the onResume that follows sees the earlier blank
		// intent and does not open the story twice.
		receivedIntent(intent);
		super.onNewIntent(intent);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.v();
		setContentView(R.layout.activity_main);
		// Built before setupDrawerMenu, which looks up the stored site index in this list.
		mSiteListAsset = new SiteListAsset(mContext);
		

		
		// mDrawerTitle is shown while the drawer is open and mTitle while it is closed; setTitle
		// keeps mTitle current.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		setupDrawerMenu(AppSettings.getInstance().getSiteIndex());

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle((Activity) mContext,
				mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// On re-creation the fragment manager restores the previous content fragment, so a new one
		// is built only on first launch.
		if (savedInstanceState == null) {
			selectItem(AppSettings.getInstance().getSiteCategoryIndex());
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} 

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Rebuilds the category list and drawer adapter for one site. The header view comes from the
	 * first adapter, is added once before setAdapter and is kept for later adapters, since adding
	 * it again would put a second header into the list.
	 */
	private void setupDrawerMenu(int siteIndex){
		mCategoryListAsset = new CategoryListAsset(mContext, mSiteListAsset.siteList.get(siteIndex));
		// Set the adapter for the list view
		mMenuListAdapter = new MenuListAdapter(mContext, mSiteListAsset, mCategoryListAsset, new SiteItemClickListener());
		//add header view
		if(mMenuHeaderView == null ){
			mMenuHeaderView = mMenuListAdapter.getHeaderView();
			mDrawerList.addHeaderView(mMenuHeaderView);
		}
		mDrawerList.setAdapter(mMenuListAdapter);
		// Set the list's click listener
		
		mDrawerList.setOnItemClickListener(new MenuItemClickListener());
		
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position) {
		// Highlight the selected item, close the drawer and update the content
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
		// updateFragment reads the category from AppSettings, not from position, so callers must
		// have stored it first.
		updateFragment();
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * To update content of fragment.
	 */
	public void updateFragment() {
		// The no-argument form always asks the new fragment to refresh from the network.
		updateFragment(true);
	}
	
	/**
	 * Example: a stored category index of 3 picks list entry 2. A "web" category always gets a
	 * WebViewFragment; other types follow the stored view type. The bundle carries the category's
	 * id, link, title and type, the update flag and the current site's search URL.
	 */
	public void updateFragment(boolean updateFromNet) {
		Debug.v();
		
		// category indexes start at 1 because of the menu header view
		CategoryAsset categoryAsset = mCategoryListAsset.categoryListAsset
				.get(AppSettings.getInstance().getSiteCategoryIndex() - 1);
		setTitle(categoryAsset.title);
		
		Fragment fragment = null;
		if (categoryAsset.type.equals("web")) {
			fragment = new WebViewFragment();
		} else {
			int type = AppSettings.getInstance().getViewType();
			switch (type) {
			case AppSettings.VIEW_GALLERY:

				fragment = new GalleryViewFragment();
				break;

			case AppSettings.VIEW_LIST:

				fragment = new ListViewFragment();
				break;
			case AppSettings.VIEW_TEXT:
				fragment = new TextViewFragment();
				break;
			}
		}
		Bundle args = new Bundle();
		args.putString("id", categoryAsset.id);
		args.putString("link", categoryAsset.link);
		args.putString("title", categoryAsset.title);
		args.putString("type", categoryAsset.type);
		args.putBoolean("update", updateFromNet);
		String searchurl = mSiteListAsset.siteList.get(AppSettings.getInstance().getSiteIndex()).search;
		
		args.putString("searchurl", searchurl);
		// The replacement is tagged "tag_fragment", which BaseActivity.onKeyDown looks up, and
		// commitAllowingStateLoss lets it go through when this runs from onNewIntent after state
		// has been saved.
		fragment.setArguments(args);

		// Insert the fragment by replacing any existing fragment
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, "tag_fragment").commitAllowingStateLoss();
	}
	
	public void receivedIntent(Intent intent){
		Debug.v();
		// Returns unless the intent has extras and carries the widget read-story action.
		if(intent.getExtras() == null || !intent.getAction().equals("com.dorlatia.theblaze.widget.readstory"))
			return;
		
		final String link = intent.getExtras().getString("widget_link");
		final String site = intent.getExtras().getString("widget_site");
		final String category = intent.getExtras().getString("widget_category");
		final String title = intent.getExtras().getString("widget_title");
		
		Debug.v("site: " + site + ", category: " + category + ", link: " + link + ", title: " + title);
		if (mSiteListAsset == null) {
			mSiteListAsset = new SiteListAsset(mContext);
		}
		SiteAsset siteAsset = null;
		int siteIndex = 0;
		// Finds the site whose file name equals widget_site ignoring case; siteIndex counts the
		// entries passed, so "B" among sites a, b, c gives 1.
		for (SiteAsset aSite : mSiteListAsset.siteList) {
			if (aSite.file.equalsIgnoreCase(site)) {
				siteAsset = aSite;
				break;
			}
			siteIndex++;
		}
		
		if(siteAsset == null)
			return;
		
		Debug.v("siteAsset.file: " + siteAsset.file);
		AppSettings.getInstance().setSiteIndex(siteIndex);
		
		mCategoryListAsset = new CategoryListAsset(mContext, siteAsset);
		CategoryAsset categoryAsset = null;
		int categoryIndex = 0;
		// Category ids are matched the same way; a match at list index 1 is stored as 2, because
		// drawer position 0 is the header.
		for (CategoryAsset aCatgAsset : mCategoryListAsset.categoryListAsset) {
			if (aCatgAsset.id.equalsIgnoreCase(category)) {
				categoryAsset = aCatgAsset;
				break;
			}
			categoryIndex++;
		}
		
		if(categoryAsset == null)
			return;
		AppSettings.getInstance().setSiteCategoryIndex(categoryIndex+1);
		setupDrawerMenu(siteIndex);
		selectItem(categoryIndex + 1);
		
		// mark the story as read in the background
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the link is passed as the selection string and the
				// category as its only argument, and the content provider decides how these pick
				// the row.
				ContentValues values = new ContentValues();
				values.put("read", "true");

				Uri rowAddress = Uri.parse(DatabaseConnector.CONTENT_URI
						+ "/");
				MainApplication.getAppContext()
						.getContentResolver()
						.update(rowAddress, values,
								link,
								new String[] { category });
			}
		};
		new Thread(task).start();
		
		Intent stIntent = new Intent(mContext, StoryActivity.class);
		stIntent.putExtra("id", category);
		stIntent.putExtra("link", link);
		stIntent.putExtra("title", title);
		// StoryActivity gets the same keys as the fragment bundle, with type fixed to "web" and a
		// widget flag.
		stIntent.putExtra("type", "web");
		stIntent.putExtra("searchurl", siteAsset.search);
		stIntent.putExtra("widget", true);
		stIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(stIntent);
		
		
	}

}
