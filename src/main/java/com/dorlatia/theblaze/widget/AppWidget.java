/*
 * Drives a home-screen widget that shows one stored story at a time for a configured feed, with
 * next, previous and refresh buttons. Broadcasts reach onReceive, which either saves a new
 * widget's settings, starts UpdateDbService to download the feed into the content provider, or
 * starts UpdateWidgetService to redraw a chosen story. UpdateDbService ends by broadcasting
 * UPDATE_WIDGET, so a refresh is followed by a redraw. UpdateWidgetService reads the stories back,
 * picks the index, fetches a thumbnail and hands everything to updateRemoteView. Per-widget
 * settings live in AppWidgetPrefs as a JSON string keyed by widget id, and each button's
 * PendingIntent carries the shown index so the next press knows where it was.
 */
package com.dorlatia.theblaze.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.FormatDate;
import com.dorlatia.theblaze.MainApplication;
import com.dorlatia.theblaze.ParseFeed;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.Utils;
import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.database.DatabaseConnector;
import com.dorlatia.theblaze.model.StoryAsset;
import com.dorlatia.theblaze.model.StoryListAsset;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWidget extends AppWidgetProvider {

    /**
     * Broadcast actions handled by onReceive; NEXT, PREV and REFRESH are attached to the widget's
     * buttons by updateRemoteView, UPDATE_WIDGET is sent by UpdateDbService after a download, and
     * READ_STORY is the action of the intent that opens MainActivity.
     */
    public static final String NEXT = "com.dorlatia.theblaze.widget.NEXT";
    public static final String PREV = "com.dorlatia.theblaze.widget.PREV";
    public static final String UPDATE_WIDGET = "com.dorlatia.theblaze.widget.UPDATE_WIDGET";
    public static final String REFRESH = "com.dorlatia.theblaze.widget.REFRESH";
    public static final String SETTINGS_UPDATE = "com.dorlatia.theblaze.widget.SETTINGS_UPDATE";
    public static final String READ_STORY = "com.dorlatia.theblaze.widget.readstory";
    /**
     * Extra keys matching those put on the MainActivity intent; WIDGET_TITLE and WIDGET_LINK also
     * serve as keys in the stored JSON settings.
     */
    public static final String WIDGET_SITE = "widget_site";
    public static final String WIDGET_LINK = "widget_link";
    public static final String WIDGET_TITLE = "widget_title";
    public static final String WIDGET_CATEGORY = "widget_category";

    public AppWidget() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate
        // and onDeleted; the custom actions below pass through it without effect.
        super.onReceive(context, intent);
        if (intent.getExtras() != null) {
            String action = intent.getAction();
            // Missing extras read as 0, so an UPDATE_WIDGET broadcast carrying only widget_id
            // redraws from index 0 with no step, which is the newest story.
            int current_direction = intent.getExtras().getInt("widget_current_direction");
            int widgetId = intent.getExtras().getInt("widget_id");
            int current = intent.getExtras().getInt("widget_current");
            Debug.v("widgetId: " + widgetId);
            // Widget ids of 0 or less, including the 0 returned when widget_id is absent, are
            // ignored.
            if (widgetId > 0) {
                if (action.equals(SETTINGS_UPDATE)) {
                    String widget_category_id = intent.getExtras().getString("widget_category_id");
                    String widget_title = intent.getExtras().getString("widget_title");
                    String widget_link = intent.getExtras().getString("widget_link");
                    String widget_site_id = intent.getExtras().getString("widget_site_id");
                    String widget_site_name = intent.getExtras().getString("widget_site_name");
                    AppWidgetPrefs.setupNewWidget(context, widgetId, widget_site_id, widget_site_name,
                            widget_link, widget_title, widget_category_id);
                    // Draws the header at once with no story, link or image (empty strings, null
                    // bitmap, date 0), so the widget shows its title while the download runs; with
                    // an empty link no open-story tap is attached.
                    updateRemoteView(context, widgetId, widget_site_id, widget_site_name, widget_title, null,
                            widget_category_id, "", "", "", 0, 0);
                    updateWidgetDb(context, widgetId);
                } else {
                    if (action.equals(REFRESH)) {
                        updateWidgetDb(context, widgetId);
                    } else if (action.equals(UPDATE_WIDGET) || action.equals(NEXT) || action.equals(PREV)) {
                        updateWidget(context, widgetId, current, current_direction);
                    }
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Debug.v("appWidgetIds.length: " + appWidgetIds.length);
        for (int i=0; i<appWidgetIds.length; i++) {
            // Only widgets that already have a saved settings string are redrawn. Index 0 with
            // step 0 selects the newest story.
            if (AppWidgetPrefs.getWidgetSetup(context, appWidgetIds[i]).length() != 0) {
                Debug.v("widgetId: " + appWidgetIds[i]);
                updateWidget(context, appWidgetIds[i], 0, 0);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Debug.v("appWidgetIds: " + appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Drops the saved settings, so a later redraw request for this id finds an empty setup
            // and the handler stops without drawing.
            AppWidgetPrefs.removeWidgetPrefs(context, appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Only the widget id is passed because UpdateDbService reads the link and category from the
     * saved settings itself.
     */
    private void updateWidgetDb(Context context, int widgetId) {
        Debug.v("widgetId: " + widgetId);
        Intent i = new Intent(context, UpdateDbService.class);
        i.putExtra("widget_id", widgetId);
        context.startService(i);
    }

    /**
     * Passes the index last shown and the step to apply: +1 for next, -1 for previous, 0 to stay.
     */
    private void updateWidget(Context context, int widgetId, int current, int current_direction) {
        Debug.v("widgetId: " + widgetId);
        Intent i = new Intent(context, UpdateWidgetService.class);
        i.putExtra("widget_id", widgetId);
        i.putExtra("widget_current", current);
        i.putExtra("widget_current_direction", current_direction);
        context.startService(i);
    }

    /**
     * Redraws one widget per start request on a background HandlerThread, keeping the content
     * query, page scrape and blocking image load off the main thread.
     */
    public static class UpdateWidgetService extends Service {
        private Looper mServiceLooper;
        private ServiceHandler mServiceHandler;
        private Context mContext;

        @Override
        public void onCreate() {
            Debug.v();
            // A single looper thread handles start requests one after another in arrival order, so
            // the handler's fields are never used by two requests at once.
            HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mContext = this;
            // Get the HandlerThread's Looper and use it for our Handler
            mServiceLooper = thread.getLooper();
            mServiceHandler = new ServiceHandler(mServiceLooper);
        }

        /**
         * Unpacks the message built in onStartCommand: what is the widget id, arg1 the last index,
         * arg2 the step, and obj the start id handed back to stopSelf.
         */
        private final class ServiceHandler extends Handler {
            int mWidgetId;
            int mCurrent;
            int mDirection;
            public ServiceHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                Debug.v();
                mWidgetId = msg.what;
                mCurrent = msg.arg1;
                mDirection = msg.arg2;
                Debug.v("mWidgetId: " + mWidgetId + ", mCurrent: " + mCurrent + ", mDirection: " + mDirection);

                // The settings JSON holds the widget's title, category, site name and site id; an
                // empty string means the widget was never set up or has been deleted.
                String widgetSettingsString = AppWidgetPrefs.getWidgetSetup(getApplicationContext(), mWidgetId);


                if (TextUtils.isEmpty(widgetSettingsString)) {
                    // stopSelf with this request's start id stops the service only if no newer
                    // start has arrived, so queued requests still run.
                    stopSelf((Integer) msg.obj);
                } else {
                    String widgetTitle = "";
                    String widgetCategory = "";
                    String widgetSiteName = "";
                    String widgetSiteId = "";
                    // If parsing fails the fields keep their empty defaults and the query below
                    // runs with an empty selection.
                    try {
                        JSONObject jsonObject = new JSONObject(widgetSettingsString);
                        widgetTitle = jsonObject.getString(WIDGET_TITLE);
                        widgetCategory = jsonObject.getString("widget_category_id");
                        widgetSiteName = jsonObject.getString("widget_site_name");
                        widgetSiteId = jsonObject.getString("widget_site_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //get content from db
                    Uri selectedCategoryUri = Uri.parse(DatabaseConnector.CONTENT_URI + "/stories");

                    // Reads the stored stories, handing the widget's category id to the provider
                    // as the selection string.
                    Cursor categoriesCursor = mContext.getContentResolver().query(
                            selectedCategoryUri,                                                       // path
                            null,                                             // projection
                            widgetCategory,                                                 // selection
                            null,
                            null);

                    StoryListAsset storyListAsset = new StoryListAsset();
                    if (categoriesCursor.moveToFirst()) {
                        do {
                            StoryAsset storyAsset = new StoryAsset();
                            storyAsset.link = categoriesCursor.getString(DatabaseConnector.COL_LINK);
                            storyAsset.title = categoriesCursor.getString(DatabaseConnector.COL_TITLE);
                            storyAsset.description = categoriesCursor.getString(DatabaseConnector.COL_DESCRIPTION);
                            String dateString = categoriesCursor.getString(DatabaseConnector.COL_DATE);
                            // Dates stored as non-numeric text leave date unset; updateRemoteView
                            // shows a blank date for any value of 0 or less.
                            if (TextUtils.isDigitsOnly(dateString)) {
                                storyAsset.date = Long.parseLong(dateString);
                            }
                            storyAsset.image = categoriesCursor.getString(DatabaseConnector.COL_IMAGE);
                            String favoriteString = categoriesCursor.getString(DatabaseConnector.COL_FAVORITE);
                            // Favorite and read are stored as text; only a case-insensitive "true"
                            // sets the flag.
                            if (favoriteString.equalsIgnoreCase("true")) {
                                storyAsset.favorite = true;
                            }
                            String readString = categoriesCursor.getString(DatabaseConnector.COL_READ);
                            if (readString.equalsIgnoreCase("true")) {
                                storyAsset.read = true;
                            }
                            storyAsset.category = categoriesCursor.getString(DatabaseConnector.COL_CATEGORY);
                            storyAsset.content = "";
                            storyListAsset.storyListAsset.add(storyAsset);
                        } while (categoriesCursor.moveToNext());
                    }

                    // The cursor is closed before the slower scrape and image load below.
                    categoriesCursor.close();

                    // Newest first makes index 0 the latest story, matching the start index of 0
                    // used by onUpdate and UPDATE_WIDGET.
                    storyListAsset.sortStoryList(StoryListAsset.NEWEST_FIRST);
                    if (storyListAsset.storyListAsset.isEmpty()) {
                        stopSelf((Integer) msg.obj);
                    } else {
                        int storyListSize = storyListAsset.storyListAsset.size();
                        // Applies the step and wraps at both ends: with 5 stories, index 4 plus 1
                        // gives 5, which wraps to 0; index 0 minus 1 gives -1, which wraps to 4.
                        int current = mCurrent + mDirection;
                        if (current == storyListSize) {
                            current = 0;
                        } else if (current < 0) {
                            current = storyListSize - 1;
                        }
                        String title = storyListAsset.storyListAsset.get(current).title;
                        String desc = storyListAsset.storyListAsset.get(current).description;
                        long date = storyListAsset.storyListAsset.get(current).date;
                        String link = storyListAsset.storyListAsset.get(current).link;
                        Debug.v("title: " + title);
                        String image_url = storyListAsset.storyListAsset.get(current).image;
                        // Stories with no stored image fall back to scraping an image URL from the
                        // story's page, a network call made on this handler thread.
                        if (TextUtils.isEmpty(image_url)) {
                            //search for attached image
                            image_url = Utils.getImageUrlFromPage(link);
                        }

                        if (image_url != null && !TextUtils.isEmpty(image_url)) {
                            Bitmap bitmap = null;
                            int width = 160;
                            int height = 200;
                            try {
                                // Picasso's get() loads synchronously, which is allowed on this
                                // background thread; the image is cropped to 160 by 200. On
                                // IOException bitmap stays null and the story is drawn without a
                                // thumbnail.
                                bitmap = Picasso.with(mContext).load(image_url).resize(width, height).centerCrop().get();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The wrapped current, not mCurrent, is passed so the rebuilt buttons
                            // carry the index now on screen.
                            updateRemoteView(getApplicationContext(), mWidgetId, widgetSiteId, widgetSiteName, widgetTitle, bitmap,
                                    widgetCategory, link, title, desc, date, current);
                        } else {
                            //no image found, hide the thumbnail
                            updateRemoteView(getApplicationContext(), mWidgetId, widgetSiteId, widgetSiteName, widgetTitle, null,
                                    widgetCategory, link, title, desc, date, current);
                        }
                        stopSelf((Integer) msg.obj);
                    }
                }
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Debug.v();
            if (intent != null && intent.getExtras() != null) {
                // Packs the whole request into one message so the handler needs nothing else from
                // this call; startId rides in obj for the later stopSelf.
                Message msg = mServiceHandler.obtainMessage();
                msg.what = intent.getExtras().getInt("widget_id");
                msg.arg1 = intent.getExtras().getInt("widget_current");
                msg.arg2 = intent.getExtras().getInt("widget_current_direction");
                msg.obj = startId;
                mServiceHandler.sendMessage(msg);

                // When a sticky service is restarted it receives a null intent, which takes the
                // else branch and queues nothing.
                return START_STICKY;
            } else {
                return 0;
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            // We don't provide binding, so return null
            return null;
        }

        @Override
        public void onDestroy() {
            Debug.v();
            // Quitting the looper ends the HandlerThread; messages still queued are discarded.
            mServiceLooper.quit();
        }
    }

    /**
     * Downloads the widget's feed, stores its newest stories in the content provider, then asks
     * the widget to redraw.
     */
    public static class UpdateDbService extends Service {
        @Override
        public void onStart(Intent intent, int startId) {
            Debug.v();
            if (intent != null && intent.getExtras() != null) {
                int widgetId = intent.getExtras().getInt("widget_id");
                Debug.v("widgetId: " + widgetId);
                if (widgetId > 0) {
                    String widgetLink = "";
                    String widgetCategory = "";
                    String sharedPrefs = AppWidgetPrefs.getWidgetSetup(UpdateDbService.this, widgetId);
                    try {
                        JSONObject jsonObject = new JSONObject(sharedPrefs);
                        widgetLink = jsonObject.getString(WIDGET_LINK);
                        widgetCategory = jsonObject.getString("widget_category_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Debug.v("widgetLink: " + widgetLink);

                    //do all this in separate thread (async task)
                    Debug.v("widgetLink: " + widgetLink);
                    AsyncTask<String, Void, String> grabFromNet = new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            String category = params[0];
                            String link = params[1];
                            // The widget id travels as a string because all AsyncTask params share
                            // one type, and is parsed back here.
                            int id = Integer.valueOf(params[2]);

                            // An empty download skips storing but still reaches the redraw
                            // broadcast, so the widget shows what was stored before.
                            String stories = Utils.downloadContent(link);
                            if (!TextUtils.isEmpty(stories)) {
                                ParseFeed parseFeed = new ParseFeed();
                                StoryListAsset storyListAsset = new StoryListAsset();
                                storyListAsset.storyListAsset = parseFeed.getStoryList(stories);
                                // Timing starts after parsing, so the logged difference covers
                                // sorting, trimming and inserting only.
                                long startTime = System.currentTimeMillis();
                                storyListAsset.sortStoryList(StoryListAsset.NEWEST_FIRST);

                                Debug.v("New stories: " + storyListAsset.storyListAsset.size());

                                StoryListAsset storyListAssetForDb = new StoryListAsset();
                                int counter = 0;
                                for (StoryAsset storyAssetForDb : storyListAsset.storyListAsset) {
                                    counter++;
                                    storyListAssetForDb.storyListAsset.add(storyAssetForDb);
                                    // Because the list is newest first, stopping at DB_MAX_ENTRIES
                                    // keeps only the newest stories; a shorter feed is copied
                                    // whole.
                                    if (counter == DatabaseConnector.DB_MAX_ENTRIES) {
                                        break;
                                    }
                                }

                                // Re-sorted so rows are inserted from oldest to newest, the newest
                                // story being written last.
                                storyListAssetForDb.sortStoryList(StoryListAsset.OLDEST_FIRST);

                                //add to db
                                Uri categoryUri = Uri.parse(DatabaseConnector.CONTENT_URI + "/" + category);
                                // Each story is inserted under CONTENT_URI with the category as
                                // the last path segment, one insert call per story.
                                ContentResolver contentResolver = MainApplication.getAppContext().getContentResolver();

                                Debug.v("Stories to upload to db size: " + storyListAssetForDb.storyListAsset.size());

                                for (StoryAsset storyAssetForDb : storyListAssetForDb.storyListAsset) {
                                    ContentValues mNewValues = new ContentValues();
                                    mNewValues.put("link", storyAssetForDb.link);
                                    mNewValues.put("title", storyAssetForDb.title);
                                    mNewValues.put("description", storyAssetForDb.description);
                                    mNewValues.put("date", storyAssetForDb.date);
                                    mNewValues.put("image", storyAssetForDb.image);
                                    mNewValues.put("favorite", storyAssetForDb.favorite);
                                    mNewValues.put("read", storyAssetForDb.read);
                                    mNewValues.put("category", storyAssetForDb.category);
                                    mNewValues.put("content", storyAssetForDb.content);
                                    contentResolver.insert(categoryUri, mNewValues);
                                }
                                long endTime = System.currentTimeMillis();
                                Debug.v("TIME DIFF: " + (endTime - startTime));
                            }

                            // The broadcast carries only an action and widget_id; onReceive reads
                            // the missing index and step as 0, so after a refresh the widget shows
                            // the newest story.
                            Intent updateWidgetIntent = new Intent();
                            updateWidgetIntent.putExtra("widget_id", id);
                            updateWidgetIntent.setAction(UPDATE_WIDGET);
                            getApplicationContext().sendBroadcast(updateWidgetIntent);
                            // startId is captured from onStart, so this stop takes effect only if
                            // no newer start request arrived in the meantime.
                            stopSelf(startId);
                            return null;
                        }
                    };
                    // Params are ordered category, link, id, matching the params[0], params[1] and
                    // params[2] reads in doInBackground.
                    grabFromNet.execute(widgetCategory, widgetLink, String.valueOf(widgetId));
                }
            }
        }
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * Builds the whole widget view afresh on each call and pushes it with updateAppWidget; every
     * button is rewired each time so its intent carries the current index.
     */
    private static void updateRemoteView(Context context, int widgetId, String widget_site_id, String widget_site_name, String widget_title,
                                         Bitmap imageThumb, String widget_category_id, String link,
                                         String title_string, String description_string, long date, int current) {
        Debug.v("widgetId: " + widgetId + ", category: " + widget_category_id);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget);

        // Header reads SITE :: TITLE in upper case, or just TITLE when no site name is saved; site
        // "news" with title "sports" gives "NEWS :: SPORTS".
        if (TextUtils.isEmpty(widget_site_name)) {
            remoteViews.setTextViewText(R.id.widget_title, widget_title.toUpperCase(Locale.getDefault()));
        } else {
            remoteViews.setTextViewText(R.id.widget_title, widget_site_name.toUpperCase(Locale.getDefault())
                    + " :: " + widget_title.toUpperCase(Locale.getDefault()));
        }
        remoteViews.setTextViewText(R.id.title, title_string);
        remoteViews.setTextViewText(R.id.description, description_string);
        if (date > 0) {
            remoteViews.setTextViewText(R.id.date, FormatDate.convertEpochToReadableString(date));
        } else {
            remoteViews.setTextViewText(R.id.date, "");
        }

        // Without a bitmap the whole image wrapper is set to GONE, taking it out of the layout
        // rather than leaving an empty frame.
        if (imageThumb != null) {
            remoteViews.setViewVisibility(R.id.image_wrapper, View.VISIBLE);
            remoteViews.setBitmap(R.id.imageThumb, "setImageBitmap", imageThumb);
        } else {
            remoteViews.setViewVisibility(R.id.image_wrapper, View.GONE);
        }

        PendingIntent widgetClickIntent;
        // Tapping the story opens MainActivity only when there is a link; the header-only view
        // drawn after SETTINGS_UPDATE gets no tap action.
        if (!TextUtils.isEmpty(link)) {
            Intent readStoryIntent = new Intent(context, MainActivity.class);
            readStoryIntent.putExtra("widget_site", widget_site_id);
            readStoryIntent.putExtra("widget_link", link);
            readStoryIntent.putExtra("widget_title", title_string);
            readStoryIntent.putExtra("widget_category", widget_category_id);
            readStoryIntent.setAction(READ_STORY);
            readStoryIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the widget id as request code keeps each widget's PendingIntents apart, and
            // FLAG_UPDATE_CURRENT swaps in the newest extras.
            widgetClickIntent = PendingIntent.getActivity(context, widgetId, readStoryIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.main_widget, widgetClickIntent);
        }

        Intent nextIntent = new Intent();
        nextIntent.putExtra("widget_id", widgetId);
        nextIntent.putExtra("widget_current", current);
        nextIntent.putExtra("widget_current_direction", 1);
        nextIntent.setAction(NEXT);
        // Next, previous and refresh share the request code but differ in action, so they stay
        // three separate PendingIntents, each with the shown index and its own step.
        widgetClickIntent = PendingIntent.getBroadcast(context, widgetId, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next, widgetClickIntent);

        Intent prevIntent = new Intent();
        prevIntent.putExtra("widget_id", widgetId);
        prevIntent.putExtra("widget_current", current);
        prevIntent.putExtra("widget_current_direction", -1);
        prevIntent.setAction(PREV);
        widgetClickIntent = PendingIntent.getBroadcast(context, widgetId, prevIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.prev, widgetClickIntent);

        // The REFRESH path in onReceive reads only widget_id, so the index and step on this intent
        // go unused.
        Intent refreshIntent = new Intent();
        refreshIntent.putExtra("widget_id", widgetId);
        refreshIntent.putExtra("widget_current", current);
        refreshIntent.putExtra("widget_current_direction", 0);
        refreshIntent.setAction(REFRESH);
        widgetClickIntent = PendingIntent.getBroadcast(context, widgetId, refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.refresh, widgetClickIntent);

        try {
            // Any failure from the widget manager is logged and not rethrown, so the calling
            // service still reaches its stopSelf.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
