/*
 * Clears favorite rows in the background through the app's content provider. It first runs one
 * delete on the "/delall" path with the favorites id as selection. It then runs one "/delsingle"
 * delete for each entry passed in the intent, with the category as selection and the link as its
 * argument.
 */
package com.dorlatia.theblaze.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.dorlatia.theblaze.MainApplication;
import com.dorlatia.theblaze.database.DatabaseConnector;
import com.dorlatia.theblaze.model.CategoryListAsset;

import java.util.ArrayList;

public class CleanFavoriteService extends IntentService {

    public static final String KEY_FAVORITE_DATA = "key_favorite_data";
    public static final String KEY_SPLITTER = "__8__";

    public CleanFavoriteService() {
        super("clean_favorite_service");
    }

    public CleanFavoriteService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent must carry this list, or the loop below fails.
        ArrayList<String> favoriteData = intent.getExtras().getStringArrayList(KEY_FAVORITE_DATA);

        /* Remove all entries of the favorite category */
        Uri toDeleteUri = Uri.parse(DatabaseConnector.CONTENT_URI + "/delall");
        MainApplication.getAppContext()
                       .getContentResolver()
                       .delete(toDeleteUri, CategoryListAsset.FAVORITE_CATEGORY_ID, null);

        /* Each entry holds a category and a link joined by the splitter */
        toDeleteUri = Uri.parse(DatabaseConnector.CONTENT_URI + "/delsingle");
        for (String data : favoriteData) {
            // Each entry has the form category, splitter, link; an entry without the splitter
            // throws at index 1.
            String category = data.split(KEY_SPLITTER)[0];
            String link = data.split(KEY_SPLITTER)[1];

            MainApplication.getAppContext()
                           .getContentResolver()
                           .delete(toDeleteUri, category, new String[]{link});
        }
    }
}
