/*
 * Provides shared fragment behavior. It copies launch arguments into public fields, attaches a
 * banner ad to the activity's ad container, and builds the options menu with a refresh item and a
 * search view. While a load runs, the refresh item's action view is swapped for a progress bar.
 * searchQuery and forceRefresh are empty hooks for subclasses, called by the search listener and
 * the refresh item. The banner is created on resume or when the action bar is shown, and destroyed
 * on pause or when it is hidden, so mBanner must be set in onCreateView before any of these run.
 */
package com.dorlatia.theblaze.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.custom.BaseBanner;
import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.activity.StoryActivity;

public class BaseFragment extends Fragment {

    public static final String ARG_LINK = "link";
    public static final String ARG_TITLE = "title";
    public static final String ARG_ID = "id";
    public static final String ARG_TYPE = "type";
    public static final String ARG_UPDATE = "update";
    public static final String ARG_SEARCH = "searchurl";
    public static final String ARG_WIDGET = "widget";
    public static final String TAG_FRAGMENT = "tag_fragment";

    /**
     * These start empty, but onCreateView overwrites them with Bundle.getString, which gives null
     * for a missing key, so any of them may be null afterward.
     */
    public String mLink = "";
    public String mTitle = "";
    public String mId = "";
    public String mType = "";
    public String mSearch = "";
    /**
     * Set from ARG_WIDGET. When true, Up in a StoryActivity starts MainActivity instead of
     * finishing the activity.
     */
    private boolean bLaunchedFromWidget;
    public boolean mUpdateFromNet;
    public boolean isFavoriteCategory;
    private FrameLayout mAdWrapperView;

    /**
     * Set by subclasses around a download. onCreateOptionsMenu reads it to restore the spinner,
     * and hideLoading reads it to keep the spinner up.
     */
    public boolean isLoading;
    public Handler mMainHandler;
    public MenuItem mMenuRefresh;
    public MenuItem mMenuSearchItem;
    public SearchView mSearchView;

    public Context mContext;

    public BaseBanner mBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without this request, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v("" + getArguments());

        mContext = getActivity();
        // Bound to the main looper, so work posted from background threads runs on the UI thread.
        mMainHandler = new Handler(mContext.getMainLooper());

        Bundle args = getArguments();
        if (args != null) {
            mId = args.getString(ARG_ID);
            mTitle = args.getString(ARG_TITLE);
            mLink = args.getString(ARG_LINK);
            mType = args.getString(ARG_TYPE);
            mUpdateFromNet = args.getBoolean(ARG_UPDATE);
            mSearch = args.getString(ARG_SEARCH);
            bLaunchedFromWidget = args.getBoolean(ARG_WIDGET);
        }

        Debug.v("LINK: " + mLink);
        Debug.v("TITLE: " + mTitle);
        Debug.v("ID: " + mId);
        Debug.v("TYPE: " + mType);
        Debug.v("UPDATE: " + mUpdateFromNet);
        Debug.v("SEARCH: " + mSearch);

        // mId is null when no ARG_ID was passed. isFavoriteCategory then keeps its default of
        // false instead of throwing.
        if (mId != null) {
            isFavoriteCategory = mId.equals("fav_localfavorite");
        }
        Debug.v("isFavoriteCategory: " + isFavoriteCategory);

        // The ad container is looked up from the activity's root view, not from this fragment's
        // layout. This needs a non-null container, so the fragment must be added into a container
        // view.
        mAdWrapperView = (FrameLayout) container.getRootView().findViewById(R.id.adview);
        mBanner = new BaseBanner(mAdWrapperView, mContext);
        mBanner.init();

        // Fragment's default returns null, so this base supplies no view of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        Debug.v();
        // The ad is created on every resume and destroyed on every pause, so it exists only while
        // the fragment is in the foreground.
        mBanner.createAd();
        super.onResume();
    }

    @Override
    public void onPause() {
        Debug.v();
        mBanner.destroyAd();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);

        mMenuRefresh = menu.findItem(R.id.menu_refresh);
        // The menu can be rebuilt while a download is running, so the spinner is restored here
        // from isLoading.
        if (isLoading && mMenuRefresh != null) {
            MenuItemCompat.setActionView(mMenuRefresh, R.layout.progressbar);
        }

        mMenuSearchItem = menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuSearchItem);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Debug.v("Query: " + query);
                mSearchView.clearFocus();
                MenuItemCompat.collapseActionView(mMenuSearchItem);

                // The query is appended raw to mSearch with no separator or encoding: a base of
                // "abc" and a query of "tax" give "abctax".
                searchQuery(mSearch + query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Debug.v("NewText: " + newText);
                // Returning false leaves typing to the SearchView's default handling.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void searchQuery(String link) {
        Debug.v();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up inside a StoryActivity opens MainActivity when launched from the widget, and
                // otherwise finishes the activity. In any other activity, the default handling is
                // used.
                if (getActivity() instanceof StoryActivity) {
                    if (bLaunchedFromWidget) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    } else {
                        getActivity().finish();
                    }
                    isHandled = true;
                } else {
                    isHandled = super.onOptionsItemSelected(item);
                }
                break;
            case R.id.menu_refresh:
                forceRefresh();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;

        }

        return isHandled;
    }

    public void forceRefresh() {
        Debug.v();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Full-screen video hides the action bar, which also destroys the banner. videoFullScreenStop
     * reverses both.
     */
    public void videoFullScreenStart() {
        Debug.v();
        hideActionBar();
    }

    public void videoFullScreenStop() {
        Debug.v();
        showActionBar();
    }

    public void showActionBar() {
        Debug.v();
        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
        // The ad is recreated together with the bar because hideActionBar destroyed it.
        mBanner.createAd();
    }

    public void hideActionBar() {
        Debug.v();
        mBanner.destroyAd();
        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
    }

    public void updateProgressBar(int progress) {
        Debug.v("progress: " + progress);
        if (mMenuRefresh != null) {
            // Progress below 100 shows the spinner, and 100 or more asks to hide it. For example,
            // 45 calls showLoading, and 100 calls hideLoading, which still keeps the spinner while
            // isLoading is true.
            if (progress < 100) {
                showLoading();
            } else {
                hideLoading();
            }
        }
    }

    public void showLoading() {
        Debug.v("mMenuRefresh: " + mMenuRefresh);
        if (mMenuRefresh != null) {
            MenuItemCompat.setActionView(mMenuRefresh, R.layout.progressbar);
        }
    }

    public void hideLoading() {
        Debug.v("mMenuRefresh: " + mMenuRefresh);
        // The isLoading guard keeps the spinner up during a download even when a page reports 100.
        if (!isLoading && mMenuRefresh != null) {
            MenuItemCompat.setActionView(mMenuRefresh, null);
        }
    }
}
