/*
 * Downloads the page at a link passed in the intent and stores the result in the content column of
 * the matching favorites row. It then loads that HTML into a throwaway WebView to warm its cache.
 * The download and the database update run on the IntentService worker thread. The WebView work is
 * posted to the main looper because a WebView must be created and used on the UI thread.
 */
package com.dorlatia.theblaze.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.MainApplication;
import com.dorlatia.theblaze.Utils;
import com.dorlatia.theblaze.database.DatabaseConnector;
import com.dorlatia.theblaze.model.CategoryListAsset;

public class DownloadContentService extends IntentService {

    public static final String KEY_SERVICE_LINK = "service_link";

    public DownloadContentService() {
        super("download_content");
    }

    public DownloadContentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String content;
        String link;

        Bundle extras = intent.getExtras();
        link = extras.getString(KEY_SERVICE_LINK);
        Debug.v("link: " + link);

        content = Utils.downloadContent(link);

        /* Update the content in the DB */
        ContentValues values = new ContentValues();
        values.put("content", content);

        // The link is passed as the selection and the favorites id as its argument; the provider
        // decides how they match rows.
        final Uri toUpdateUri = Uri.parse(DatabaseConnector.CONTENT_URI + "/");
        MainApplication.getAppContext()
                       .getContentResolver()
                       .update(toUpdateUri,
                               values,
                               link,
                               new String[]{CategoryListAsset.FAVORITE_CATEGORY_ID});

        /* The DB is updated so load it into cache*/
        final String finalContent = content;
        // The post happens after the update call returns, so the HTML loaded is the same text that
        // was stored.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Debug.v("Loading web content into cache");
                WebView webView = new WebView(getApplicationContext());
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(new WebChromeClient());
                // Base and history URLs are empty, and the WebView is never attached to a view
                // hierarchy.
                webView.loadDataWithBaseURL("", finalContent, "text/html", "UTF-8", "");
            }
        });
    }
}
