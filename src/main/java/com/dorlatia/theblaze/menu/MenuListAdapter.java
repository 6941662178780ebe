package com.dorlatia.theblaze.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorlatia.theblaze.model.CategoryAsset;
import com.dorlatia.theblaze.model.CategoryListAsset;
import com.dorlatia.theblaze.model.SiteListAsset;
import com.dorlatia.theblaze.settings.AppSettings;

/**
 * The drawer menu: a header with one radio button per site, then the category list of the current
 * site. Header entries of the category list are section titles and cannot be clicked.
 */
public class MenuListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private SiteListAsset mSiteListAsset;
    private CategoryListAsset mCategoryListAsset;
    private RadioGroup.OnCheckedChangeListener mSiteListener;

    public MenuListAdapter(Context context, SiteListAsset siteListAsset, CategoryListAsset categoryListAsset,
                           RadioGroup.OnCheckedChangeListener siteListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSiteListAsset = siteListAsset;
        mCategoryListAsset = categoryListAsset;
        mSiteListener = siteListener;
    }

    /**
     * Each button carries its site index as an Integer tag; the current site is checked before the
     * listener is set.
     */
    public View getHeaderView() {
        RadioGroup radioGroup = new RadioGroup(mContext);
        int siteIndex = AppSettings.getInstance().getSiteIndex();
        for (int i = 0; i < mSiteListAsset.siteList.size(); i++) {
            RadioButton rbSite = new RadioButton(mContext);
            rbSite.setText(mSiteListAsset.siteList.get(i).title);
            rbSite.setTag(i);
            // The group gives the button an id as it is added.
            radioGroup.addView(rbSite);
            rbSite.setChecked(i == siteIndex);
        }
        radioGroup.setOnCheckedChangeListener(mSiteListener);
        return radioGroup;
    }

    @Override
    public int getCount() {
        return mCategoryListAsset.categoryListAsset.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategoryListAsset.categoryListAsset.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !mCategoryListAsset.categoryListAsset.get(position).type.equals(CategoryAsset.ITEM_TYPE_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryAsset asset = mCategoryListAsset.categoryListAsset.get(position);
        TextView textView = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        textView.setText(asset.title);
        if (asset.type.equals(CategoryAsset.ITEM_TYPE_HEADER)) {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setBackgroundColor(Color.parseColor("#dddddd"));
        }
        return textView;
    }
}
