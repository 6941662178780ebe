package com.dorlatia.theblaze.model;

/**
 * An asset to hold the data of a single entry in the category list.
 *
 */
public class CategoryAsset {

    public static final String FAVORITE_CATEGORY_ID = "";
    /**
     * Header and fav entries get their type in code; other entries take the type string from the
     * category JSON.
     */
    public static final String ITEM_TYPE_HEADER = "header";
    public static final String ITEM_TYPE_FAV = "fav";
    public static final String ITEM_TYPE_WEB = "web";
    public static final String ITEM_TYPE_RSS = "rss";

    public String id = "";
    public String type = "";
    public String title = "";
    public String link = "";
}
