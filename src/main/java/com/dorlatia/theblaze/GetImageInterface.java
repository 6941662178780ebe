/*
 * Delivers an image URL found for a story's list position, link and category.
 */
package com.dorlatia.theblaze;

public interface GetImageInterface {
    public void onDownloadComplete(final int index, String link, String image, String category);
}
