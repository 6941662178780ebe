package com.dorlatia.theblaze.model;

import android.content.Context;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of sites read from the "cat" array of the raw "site" resource, in file order.
 */
public class SiteListAsset {

    public static final String KEY_SITE_FILE = "file";
    public static final String KEY_SITE_SEARCH = "search";
    /**
     * Site titles come from the "name" key.
     */
    public static final String KEY_SITE_TITLE = "name";

    public ArrayList<SiteAsset> siteList = new ArrayList<>();

    public SiteListAsset(Context context) {
        Debug.v();

        /* Load site assets into a JSON string*/
        String jsonData = Utils.loadRawFile(context, R.raw.site);

        /* Parse the JSON string into SiteAssets */
        parseJsonSiteList(jsonData);
    }

    /**
     * Parses the JSON string to populate an ArrayList of SiteAsset.
     *
     * @param json The JSON String.
     */
    private void parseJsonSiteList(String json) {
        // A JSONException stops parsing; sites read before it stay in the list. All three keys are
        // required.
        try {

            /* Parse the json file for data (site list) */
            JSONObject jsonTextObj = new JSONObject(json);
            JSONArray jsonArray = jsonTextObj.getJSONArray("cat");

            /* Access the site entries */
            for (int i = 0; i < jsonArray.length(); i++) {
                SiteAsset asset = new SiteAsset();
                asset.file = jsonArray.getJSONObject(i).getString(KEY_SITE_FILE);
                asset.search = jsonArray.getJSONObject(i).getString(KEY_SITE_SEARCH);
                asset.title = jsonArray.getJSONObject(i).getString(KEY_SITE_TITLE);
                siteList.add(asset);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
