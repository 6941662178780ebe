package com.dorlatia.theblaze.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.MainApplication;

import java.util.TreeMap;

/**
 * Process-wide singleton over the "settings" SharedPreferences. Values are cached in fields after
 * the first read. A value of -1 marks a field not yet loaded, so storing -1 makes the next get
 * read the file again.
 */
public class AppSettings {

    /*******************************************************/
    /*                       CONSTANTS                     */
    /*******************************************************/

    public static final int VIEW_DEFAULT = 101;
    /**
     * VIEW_DEFAULT and VIEW_GALLERY share 101, so the default view is the gallery.
     */
    public static final int VIEW_GALLERY = 101;
    public static final int VIEW_LIST = 102;
    public static final int VIEW_TEXT = 103;

    /**
     * setTextSize stores any value; it does not clamp to this range.
     */
    public static final int TEXT_MIN_SIZE = 4;
    public static final int TEXT_MAX_SIZE = 26;
    public static final int TEXT_DEFAULT_SIZE = 12;

    private static final String PREFS = "settings";

    private static final String KEY_VIEW_TYPE = "key_view_type";
    private static final String KEY_TEXT_SIZE = "key_text_size";
    private static final String KEY_SITE_INDEX = "site_index";
    private static final String KEY_CATEGORY_PREFIX = "category_index_";

    private static final int DEFAULT_CATEGORY = 4;

    /*******************************************************/
    /*                         FIELDS                      */
    /*******************************************************/
    private static int viewType = -1;
    /**
     * viewType and textSize are static and shared; siteIndex and the category map belong to the
     * instance.
     */
    private static int textSize = -1;

    private static volatile AppSettings instance = null;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private int siteIndex = -1;
    private TreeMap<String, Integer> siteCategoryIndex = new TreeMap<>();

    /*******************************************************/
    /*                     PRIVATE CONSTRUCTOR             */
    /*******************************************************/
    private AppSettings() {
        Debug.v();
    }

    /*******************************************************/
    /*                     PUBLIC METHODS                  */
    /*******************************************************/

    public static void init() {
        Debug.v();

        if (instance == null) {
            // prefs is set before the instance exists, so instance methods can rely on it.
            prefs = MainApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);

            // Double-checked locking
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
    }

    /**
     * Creates the singleton on first use.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public int getSiteIndex() {

        /* Check if the instance field is empty and if yes, load from the preferences file*/
        if (siteIndex == -1) {
            // Falls back to site 0 when nothing is stored.
            siteIndex = prefs.getInt(KEY_SITE_INDEX, 0);
        }

        Debug.v("siteIndex: " + siteIndex);
        return siteIndex;
    }

    public void setSiteIndex(int index) {

        /* Set the instance field */
        siteIndex = index;

        /* Store the key to the preferences file */
        editor = prefs.edit();
        editor.putInt(KEY_SITE_INDEX, index);
        // commit() writes synchronously on the calling thread.
        editor.commit();
        Debug.v("siteIndex: " + siteIndex);

    }

    /**
     * Returns the category index for the current site, keyed per site: site 2 uses
     * "category_index_2". Falls back to DEFAULT_CATEGORY (4) when nothing is stored.
     */
    public int getSiteCategoryIndex() {

        int siteIndex = getSiteIndex();

        /* Check if the map has no entry yet and if yes, load from the preferences file*/
        if (!siteCategoryIndex.containsKey(KEY_CATEGORY_PREFIX + siteIndex)) {
            int categoryIndex = prefs.getInt(KEY_CATEGORY_PREFIX + siteIndex, -1);
            /* No entry for that site yet, so choose the default value*/
            if (categoryIndex == -1) {
                categoryIndex = DEFAULT_CATEGORY;
            }

            /* Update and seed the instance map */
            siteCategoryIndex.put(KEY_CATEGORY_PREFIX + siteIndex, categoryIndex);

            Debug.v("siteCategoryIndex: " + siteCategoryIndex);
        }

        int categoryIndex = siteCategoryIndex.get(KEY_CATEGORY_PREFIX + siteIndex);
        Debug.v("site: " + siteIndex + ", index: " + categoryIndex);

        return categoryIndex;
    }

    public void setSiteCategoryIndex(int categoryIndex) {
        // Stored under the current site's key, so each site keeps its own category.
        int siteIndex = getSiteIndex();

        /* Update and seed the instance map */
        siteCategoryIndex.put(KEY_CATEGORY_PREFIX + siteIndex, categoryIndex);

        /* Store the key to the preferences file */
        editor = prefs.edit();
        editor.putInt(KEY_CATEGORY_PREFIX + siteIndex, categoryIndex);
        editor.commit();

        Debug.v("site: " + siteIndex + ", index: " + categoryIndex);
    }

    public int getViewType() {
        /* Check is the instance is empty and if yes, load from persistent storage*/
        if (viewType == -1) {
            // Falls back to VIEW_DEFAULT when nothing is stored.
            viewType = prefs.getInt(KEY_VIEW_TYPE, VIEW_DEFAULT);
        }

        Debug.v("viewType: " + viewType);
        return viewType;
    }

    public void setViewType(int type) {
        Debug.v("viewType: " + type);

        viewType = type;

        /* Put the entry in persistent storage */
        editor = prefs.edit();
        editor.putInt(KEY_VIEW_TYPE, type);
        editor.commit();
    }

    public int getTextSize() {
        /* Check is the instance is empty and if yes, load from persistent storage*/
        if (textSize == -1) {
            textSize = prefs.getInt(KEY_TEXT_SIZE, TEXT_DEFAULT_SIZE);
        }

        Debug.v("textSize: " + textSize);
        return textSize;
    }

    public void setTextSize(int size) {
        Debug.v("textSize: " + size);

        textSize = size;

        /* Put the entry in persistent storage */
        editor = prefs.edit();
        editor.putInt(KEY_TEXT_SIZE, size);
        editor.commit();
    }
}
