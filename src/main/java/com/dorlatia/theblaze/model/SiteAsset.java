package com.dorlatia.theblaze.model;

/**
 * An asset to hold the data of a single site.
 *
 */
public class SiteAsset {

    /**
     * Name of the raw resource that CategoryListAsset loads for this site.
     */
    public String file;
    public String search;
    /**
     * Read from the "name" key of the site JSON.
     */
    public String title;

}
