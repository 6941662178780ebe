/*
 * Lets the user choose a site and one of its categories for a home screen widget, then returns the
 * choice to the widget host and broadcasts it with a custom action. onCreate reads the widget id,
 * fills the site spinner and builds the category list for the site at mSelectedSite. Picking
 * another site rebuilds mCategoryList and the category spinner, and CategorySpinnerAdapter reads
 * that list directly. The done button resolves mSelectedSite and mSelectedCategory against the
 * current lists, puts the values into an intent, sets it as the result, broadcasts it and
 * finishes.
 */
package com.dorlatia.theblaze.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.model.CategoryAsset;
import com.dorlatia.theblaze.model.CategoryListAsset;
import com.dorlatia.theblaze.model.SiteAsset;
import com.dorlatia.theblaze.model.SiteListAsset;

import java.util.ArrayList;

public class AppWidgetConfigure extends Activity {
    private Context mContext;
    /**
     * Stays at the int default 0 when the launching intent has no extras.
     */
    private int mAppWidgetId;
    private ArrayList<String> mSiteArray;
    private ArrayList<CategoryAsset> mCategoryList;
    /**
     * Index into the filtered mCategoryList, not into the raw category list; only the category
     * spinner's listener updates it.
     */
    private int mSelectedCategory = 0;
    private SiteListAsset mSiteListAsset;
    private int mSelectedSite = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appwidget_configure);
        mContext = this;
        mSiteListAsset = new SiteListAsset(mContext);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Bind the button's click listener
        Button done = (Button) findViewById(R.id.button_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.v();
                // Both indices are resolved only on click, so they must still point into the lists
                // built for the currently selected site.
                CategoryAsset categoryAsset = mCategoryList.get(mSelectedCategory);
                SiteAsset siteAsset = mSiteListAsset.siteList.get(mSelectedSite);

                Intent intent = new Intent();
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // The same id goes out under both the platform key and the AppWidgetPrefs key, so
                // readers using either name get it.
                intent.putExtra(AppWidgetPrefs.WIDGET_ID, mAppWidgetId);
                intent.putExtra(AppWidgetPrefs.WIDGET_TITLE, categoryAsset.title);
                intent.putExtra(AppWidgetPrefs.WIDGET_LINK, categoryAsset.link);
                intent.putExtra(AppWidgetPrefs.WIDGET_CATEGORY_ID, categoryAsset.id);
                intent.putExtra(AppWidgetPrefs.WIDGET_SITE_ID, siteAsset.file);
                intent.putExtra(AppWidgetPrefs.WIDGET_SITE_NAME, siteAsset.title);
                // The intent is returned as the configuration result and also broadcast with this
                // action, so receivers registered for it get the same extras.
                intent.setAction("com.dorlatia.theblaze.widget.SETTINGS_UPDATE");
                setResult(RESULT_OK, intent);
                sendBroadcast(intent);
                finish();
            }
        });

        // Sites are loaded before categories because the category list is built for the site at
        // mSelectedSite, which starts at 0.
        setupSiteSpinner();
        setupCategorySpinner(mContext, mSiteListAsset.siteList.get(mSelectedSite));
    }

    private void setupSiteSpinner() {
        Spinner spinnerSite = (Spinner) findViewById(R.id.spinner_site);
        TextView selectSiteText = (TextView) findViewById(R.id.text_site);
        mSiteArray = new ArrayList<>();
        for (SiteAsset siteAsset : mSiteListAsset.siteList) {
            mSiteArray.add(siteAsset.title);
        }
        // With one site or none, the site spinner and its label are hidden and mSelectedSite stays
        // 0.
        if (mSiteArray.size() > 1) {
            ArrayAdapter<String> siteAdapter = new ArrayAdapter<>(
                    mContext, R.layout.appwidget_spinner_row, R.id.title, mSiteArray);
            spinnerSite.setAdapter(siteAdapter);
            spinnerSite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Skips the rebuild when the reported position is already selected, such as
                    // the first callback at position 0.
                    if (mSelectedSite != position) {
                        mSelectedSite = position;
                        setupCategorySpinner(mContext, mSiteListAsset.siteList.get(mSelectedSite));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        } else {
            spinnerSite.setVisibility(View.GONE);
            selectSiteText.setVisibility(View.GONE);
        }
    }

    private void setupCategorySpinner(Context context, SiteAsset siteAsset) {
        // The context parameter is not used here; the list is loaded with mContext.
        CategoryListAsset rawCategoryListAsset = new CategoryListAsset(mContext, siteAsset);
        mCategoryList = new ArrayList<>();
        int count = 0;
        for (CategoryAsset asset : rawCategoryListAsset.categoryListAsset) {
            // Skips the first two raw entries and keeps only header and rss entries. For example,
            // raw types [x, y, header, rss, other, header] give [header, rss, header].
            if (count > 1 && (asset.type.equals("header") || asset.type.equals("rss"))) {
                mCategoryList.add(asset);
            }
            count++;
        }
        // Drops a trailing header that has no feeds after it, so the example becomes [header,
        // rss]. An empty filtered list makes get(-1) throw here.
        if (mCategoryList.get(mCategoryList.size() - 1).type.equals("header")) {
            mCategoryList.remove(mCategoryList.size() - 1);
        }
        Spinner spinnerCategory = (Spinner) findViewById(R.id.spinner_category);
        CategorySpinnerAdapter adapter = new CategorySpinnerAdapter();
        spinnerCategory.setAdapter(adapter);
        // Position 1 is the first entry after a leading header; the list needs at least two
        // entries.
        spinnerCategory.setSelection(1);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedCategory = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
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
     * Reads the outer mCategoryList on every call, and a new adapter is set each time that list is
     * rebuilt.
     */
    public class CategorySpinnerAdapter extends BaseAdapter {
        public LayoutInflater mInflater;
        public CategorySpinnerAdapter() {
            super();
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            // The listener uses positions only, so items and ids are never looked up.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Prevent clicks on category headers
            return !mCategoryList.get(position).type.equals("header");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryAsset asset = mCategoryList.get(position);
            // A new row view is inflated on every call, and convertView is not used.
            View view = mInflater.inflate(R.layout.appwidget_spinner_row, null);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(asset.title);
            // Headers are shown bold on a grey background to set them apart from selectable feeds.
            if (asset.type.equals("header")) {
                textView.setTypeface(null, Typeface.BOLD);
                textView.setBackgroundColor(Color.parseColor("#dddddd"));
            }

            return view;
        }
    }
}
