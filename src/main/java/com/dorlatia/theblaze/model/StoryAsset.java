/*
 * Holds one story's feed data together with its favorite and read flags. Equality and hash use
 * only link, title and description, so copies that differ in date, flags, category or content
 * count as equal.
 */
package com.dorlatia.theblaze.model;

import android.text.TextUtils;

/**
 * An asset to hold the data of a single story.
 *
 */
public class StoryAsset {
    public String link = "";
    public String title = "";
    public String description = "";
    public long date = 0;
    public String image = "";
    public boolean favorite = false;
    public boolean read = false;
    public String category = "";
    public String content = "";

    @Override
    public String toString() {

        String text = "\n StoryAsset: ";

        text += "\n link: " + link;
        text += "\n title: " + title;
        text += "\n description: " + description;
        text += "\n date: " + date;
        text += "\n image: " + image;
        text += "\n favorite: " + favorite;
        text += "\n read: " + read;
        text += "\n category: " + category;
        text += "\n content: " + content;

        return text;
    }

    @Override
    public int hashCode() {
        // Adds the three string hashes to 31, which keeps it consistent with equals; with all
        // three null the result is 31.
        int result = 31;
        result += (link == null) ? 0 : link.hashCode();
        result += (title == null) ? 0 : title.hashCode();
        return result + ((description == null) ? 0 : description.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StoryAsset) {
            StoryAsset other = (StoryAsset) obj;
            // TextUtils.equals treats two nulls as equal.
            return TextUtils.equals(link, other.link) && TextUtils.equals(title, other.title)
                    && TextUtils.equals(description, other.description);
        }
        return false;
    }
}
