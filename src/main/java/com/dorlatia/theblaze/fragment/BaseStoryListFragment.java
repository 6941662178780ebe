/*
 * Loads a category's stories from the content provider, optionally refreshes them from the
 * network, and keeps favorites in sync. onCreateView starts a database load, or a favorites load,
 * and can also start DownloadContent. That task parses the feed, inserts stories not already in
 * mStoryListAsset, then chains updateFromDb. Each load hands its result to onUpdateStoryList,
 * which rebuilds mAdapter. mStoryListAsset is shared state: database loads replace it, the
 * download's duplicate check reads it, and favorite removal and clearing change it. Favoriting
 * writes both the story's own row and a copy under fav_localfavorite, and starts a service for the
 * story's content.
 */
package com.dorlatia.theblaze.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.GetImage;
import com.dorlatia.theblaze.MainApplication;
import com.dorlatia.theblaze.ParseFeed;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.StoryListAdapter;
import com.dorlatia.theblaze.UiUtils;
import com.dorlatia.theblaze.Utils;
import com.dorlatia.theblaze.activity.StoryActivity;
import com.dorlatia.theblaze.database.DatabaseConnector;
import com.dorlatia.theblaze.dialog.ClearFavoritesDialog;
import com.dorlatia.theblaze.dialog.DialogReaderInterface;
import com.dorlatia.theblaze.dialog.StorySettingsDialog;
import com.dorlatia.theblaze.model.StoryAsset;
import com.dorlatia.theblaze.model.StoryListAsset;
import com.dorlatia.theblaze.service.CleanFavoriteService;
import com.dorlatia.theblaze.service.DownloadContentService;

import java.util.ArrayList;

public class BaseStoryListFragment extends BaseFragment {

    /**
     * Toggled by the bookmark item. While true, the adapter shows only favorites, database reloads
     * store their result without showing it, and the refresh item is hidden.
     */
    public boolean isFilteringFavorites;
    public StoryListAdapter mAdapter;

    /**
     * Holds the full current list. Database loads replace it whole rather than merging into it.
     */
    public StoryListAsset mStoryListAsset = new StoryListAsset();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        Debug.v("category id: " + mId);
        // The adapter starts on the empty list and is replaced by onUpdateStoryList once a load
        // finishes.
        mAdapter = new StoryListAdapter(mContext, mStoryListAsset, mId);

        if (isFavoriteCategory) {
            updateFavoritesFromDb();
        } else {
            updateFromDb();

            if (mUpdateFromNet) {
                updateFromNet();
            }
        }

        // The view from super is discarded and null is returned.
        return null;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.story_list, menu);

        // This runs after super, so mMenuRefresh has already been looked up in the menu.
        if ((isFavoriteCategory || isFilteringFavorites) && mMenuRefresh != null) {
            mMenuRefresh.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Starts as true, so both bookmark and settings cases report the item as handled.
        boolean isHandled = true;

        switch (item.getItemId()) {

            case R.id.menu_story_view:
                Debug.v("menu_story_view");
                showStorySettingsDialog();

                break;
            case R.id.menu_bookmark:
                Debug.v("menu_bookmark");
                // Inside the favorites category, the bookmark item offers to clear all favorites.
                // Elsewhere it toggles the favorites-only filter.
                if (isFavoriteCategory) {
                    showRemoveAllFavoritesDialog();
                } else {
                    toggleFavorites();
                }

                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;

        }

        return isHandled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();

        // Display metrics are recomputed before the adapter redraws, so items lay out for the new
        // configuration.
        UiUtils.initDisplayMetrics(mContext);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void forceRefresh() {
        // The favorites category has no feed to download, so a refresh only re-reads the database.
        if (isFavoriteCategory) {
            updateFavoritesFromDb();
        } else {
            updateFromNet();
        }
    }

    @Override
    public void searchQuery(String link) {
        super.searchQuery(link);

        Intent intent = new Intent(mContext, StoryActivity.class);
        intent.putExtra(ARG_LINK, link);
        // mSearch goes along so StoryActivity can run further searches against the same base.
        intent.putExtra(ARG_SEARCH, mSearch);
        startActivity(intent);
    }

    private void toggleFavorites() {
        isFilteringFavorites = !isFilteringFavorites;
        if (isFilteringFavorites) {
            // Only the filtered copy reaches the adapter. mStoryListAsset keeps every story, so
            // toggling back needs no reload.
            onUpdateStoryList(getOnlyFavoriteStories(mStoryListAsset));
        } else {
            onUpdateStoryList(mStoryListAsset);
        }

        // Rebuilding the menu lets onCreateOptionsMenu reapply the refresh item's visibility for
        // the new filter state.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Builds a new list holding the same StoryAsset objects whose favorite flag is set. An empty
     * input gives an empty list.
     */
    private StoryListAsset getOnlyFavoriteStories(StoryListAsset storyListAsset) {
        StoryListAsset favoritesAssets = new StoryListAsset();
        for (StoryAsset story : storyListAsset.storyListAsset) {
            if (story.favorite) {
                favoritesAssets.storyListAsset.add(story);
            }
        }

        return favoritesAssets;
    }

    /**
     * Kept so onDestroy can cancel them. Each start replaces the reference, so only the latest
     * task of each kind is cancelled.
     */
    public DownloadContent downloadContent;
    public UpdateFromDb updateFromDb;
    public UpdateFavoritesFromDb updateFavoritesFromDb;

    public void updateFavoritesFromDb() {
        updateFavoritesFromDb = new UpdateFavoritesFromDb();
        // The favorites category id is passed in place of mId.
        updateFavoritesFromDb.execute("fav_localfavorite");
    }

    public void updateFromDb() {
        updateFromDb = new UpdateFromDb();
        updateFromDb.execute(mId);
    }

    public void updateFromNet() {
        downloadContent = new DownloadContent();
        // mId becomes the insert URI's path segment, and mLink is the feed to download.
        downloadContent.execute(mId, mLink);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // A task cancelled here does not get its onPostExecute run, so no adapter update happens
        // after destruction.
        GetImage.getInstance().killDownloads();
        if (downloadContent != null) {
            downloadContent.cancel(true);
        }
        if (updateFromDb != null) {
            updateFromDb.cancel(true);
        }
        if (updateFavoritesFromDb != null) {
            updateFavoritesFromDb.cancel(true);
        }
    }

    public void onUpdateStoryList(StoryListAsset storyListAsset) {
        // An empty filtered list shows a toast, but the adapter is still replaced with that empty
        // list.
        if (isFilteringFavorites && storyListAsset.storyListAsset.size() == 0) {
            Toast.makeText(mContext, getString(R.string.no_favorite_items), Toast.LENGTH_LONG).show();
        }
        // A new adapter is built on each update rather than changing the existing one's data.
        mAdapter = new StoryListAdapter(mContext, storyListAsset, mId);
    }

    /**
     * The favorite column is not read here, so favorite keeps its default.
     */
    public class UpdateFavoritesFromDb extends AsyncTask<String, Void, StoryListAsset> {

        @Override
        protected StoryListAsset doInBackground(String... params) {

            // The category is passed as the query's selection string, leaving its meaning to
            // DatabaseConnector.
            String category = params[0];

            Debug.v();

            Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/stories");
            Cursor cursor = mContext.getContentResolver().query(uri, null, category, null, null);

            StoryListAsset storyListAsset = new StoryListAsset();

            // moveToFirst is false for an empty cursor, which leaves an empty list.
            if (cursor.moveToFirst()) {
                do {
                    StoryAsset storyAsset = new StoryAsset();
                    storyAsset.link = cursor.getString(DatabaseConnector.COL_LINK);
                    storyAsset.title = cursor.getString(DatabaseConnector.COL_TITLE);
                    storyAsset.description = cursor.getString(DatabaseConnector.COL_DESCRIPTION);
                    String dateValue = cursor.getString(DatabaseConnector.COL_DATE);
                    // The date is parsed only when the text is all digits. Otherwise the story
                    // keeps its default date.
                    if (TextUtils.isDigitsOnly(dateValue)) {
                        storyAsset.date = Long.parseLong(dateValue);
                    }
                    storyAsset.image = cursor.getString(DatabaseConnector.COL_IMAGE);

                    // The read flag is stored as text. Any case of "true" marks the story read,
                    // and anything else leaves the default.
                    if (cursor.getString(DatabaseConnector.COL_READ).equalsIgnoreCase("true")) {
                        storyAsset.read = true;
                    }
                    storyAsset.category = cursor.getString(DatabaseConnector.COL_CATEGORY);
                    // List items carry no content, only the fields needed for the list.
                    storyAsset.content = "";
                    storyListAsset.storyListAsset.add(storyAsset);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return storyListAsset;
        }

        @Override
        protected void onPostExecute(StoryListAsset result) {

            // List hash codes are built from the elements' hash codes, so the list is replaced
            // only when the hashes differ. Unlike UpdateFromDb, this result is not sorted and the
            // filter flag is not checked.
            if (mStoryListAsset.storyListAsset.hashCode() != result.storyListAsset.hashCode()) {
                mStoryListAsset = result;
                onUpdateStoryList(mStoryListAsset);
            }
        }
    }

    public class UpdateFromDb extends AsyncTask<String, Void, StoryListAsset> {
        @Override
        protected StoryListAsset doInBackground(String... params) {

            String category = params[0];

            Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/stories");
            Cursor cursor = mContext.getContentResolver().query(uri, null, category, null, null);

            StoryListAsset storyListAsset = new StoryListAsset();

            if (cursor.moveToFirst()) {
                do {
                    StoryAsset storyAsset = new StoryAsset();
                    storyAsset.link = cursor.getString(DatabaseConnector.COL_LINK);
                    storyAsset.title = cursor.getString(DatabaseConnector.COL_TITLE);
                    storyAsset.description = cursor.getString(DatabaseConnector.COL_DESCRIPTION);
                    String dateValue = cursor.getString(DatabaseConnector.COL_DATE);
                    if (TextUtils.isDigitsOnly(dateValue)) {
                        storyAsset.date = Long.parseLong(dateValue);
                    }
                    storyAsset.image = cursor.getString(DatabaseConnector.COL_IMAGE);

                    // This load reads the favorite flag, so it can drive the favorites-only
                    // filter.
                    if (cursor.getString(DatabaseConnector.COL_FAVORITE).equalsIgnoreCase("true")) {
                        storyAsset.favorite = true;
                    }
                    if (cursor.getString(DatabaseConnector.COL_READ).equalsIgnoreCase("true")) {
                        storyAsset.read = true;
                    }
                    storyAsset.category = cursor.getString(DatabaseConnector.COL_CATEGORY);
                    storyAsset.content = "";
                    storyListAsset.storyListAsset.add(storyAsset);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Sorted newest first, the same order used on the downloaded list before trimming.
            storyListAsset.sortStoryList(StoryListAsset.NEWEST_FIRST);
            Debug.v("Stories loaded from db size: " + storyListAsset.storyListAsset.size());

            return storyListAsset;
        }

        @Override
        protected void onPostExecute(StoryListAsset result) {

            // An identical reload leaves the list and adapter untouched.
            if (mStoryListAsset.storyListAsset.hashCode() != result.storyListAsset.hashCode()) {
                mStoryListAsset = result;

                // While filtering, the new list is stored but the filtered view stays. Turning the
                // filter off then shows the new list.
                if (!isFilteringFavorites) {
                    onUpdateStoryList(mStoryListAsset);
                }
            }
            // This runs after a download too. DownloadContent cleared isLoading before chaining
            // here, so hideLoading can remove the spinner.
            hideLoading();
        }
    }

    public class DownloadContent extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // isLoading is set before showLoading, so a menu rebuild during the download keeps the
            // spinner.
            isLoading = true;
            showLoading();
        }

        @Override
        protected String doInBackground(String... params) {

            Debug.v();

            String id = params[0];
            String link = params[1];

            String content = Utils.downloadContent(link);
            // An empty download skips parsing and inserts. onPostExecute still runs and reloads
            // from the database.
            if (!TextUtils.isEmpty(content)) {

                ParseFeed parseFeed = new ParseFeed();
                StoryListAsset storyListAsset = new StoryListAsset();
                storyListAsset.storyListAsset = parseFeed.getStoryList(content);

                long startTime = System.currentTimeMillis();
                storyListAsset.sortStoryList(StoryListAsset.NEWEST_FIRST);
                Debug.v("New stories: " + storyListAsset.storyListAsset.size());

                // Only the first 100 stories are stored
                int count = 0;
                StoryListAsset storyListAssetDB = new StoryListAsset();

                for (StoryAsset news : storyListAsset.storyListAsset) {
                    count++;
                    storyListAssetDB.storyListAsset.add(news);

                    // With 250 parsed stories, the loop stops once DB_MAX_ENTRIES of the newest
                    // are kept. With fewer, all of them are kept.
                    if (count == DatabaseConnector.DB_MAX_ENTRIES) {
                        break;
                    }
                }

                // A re-sort oldest first sets the insertion order.
                storyListAssetDB.sortStoryList(StoryListAsset.OLDEST_FIRST);
                // The category id as path segment tells the provider where the rows belong.
                Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/" + id);

                ContentResolver cr = mContext.getContentResolver();

                Debug.v("Stories to upload to db size: " + storyListAssetDB.storyListAsset.size());
                for (StoryAsset storyAsset : storyListAssetDB.storyListAsset) {
                    // Stories already loaded from the database are skipped, using
                    // StoryAsset.equals. mStoryListAsset is read here from the background thread.
                    if (!mStoryListAsset.storyListAsset.contains(storyAsset)) {
                        ContentValues values = new ContentValues();
                        values.put("link", storyAsset.link);
                        values.put("title", storyAsset.title);
                        values.put("description", storyAsset.description);
                        values.put("date", storyAsset.date);
                        values.put("image", storyAsset.image);
                        // favorite and read go in through ContentValues' Boolean overload, while
                        // the update paths below write the strings "true" and "false".
                        values.put("favorite", storyAsset.favorite);
                        values.put("read", storyAsset.read);
                        values.put("category", storyAsset.category);
                        values.put("content", storyAsset.content);
                        cr.insert(uri, values);
                    }
                }

                long endTime = System.currentTimeMillis();
                Debug.v("TIME DIFF: " + (endTime - startTime));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            Debug.v();
            // isLoading is cleared before the reload so that its hideLoading call can remove the
            // spinner.
            isLoading = false;
            updateFromDb();
        }
    }

    public void openStory(final StoryAsset storyAsset, View view) {

        Debug.v();

        // The row view's tag must be a StoryListAdapter.ViewHolder, or this cast fails.
        final StoryListAdapter.ViewHolder viewHolder = (StoryListAdapter.ViewHolder) view.getTag();
        viewHolder.imageReadView.setVisibility(View.GONE);
        // The story is marked read in memory and its indicator hidden at once. The database write
        // follows on a separate thread.
        storyAsset.read = true;

        Runnable saveToDb = new Runnable() {
            @Override
            public void run() {

                ContentValues values = new ContentValues();
                values.put("read", "true");
                Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/");
                // The link is passed as the selection string and mId as the only argument, and the
                // provider interprets both.
                MainApplication.getAppContext().getContentResolver().update(uri, values, storyAsset.link, new String[]{mId});
            }
        };

        new Thread(saveToDb).start();

        Intent intent = new Intent(mContext, StoryActivity.class);
        intent.putExtra(ARG_ID, mId);
        intent.putExtra(ARG_LINK, storyAsset.link);
        intent.putExtra(ARG_TITLE, storyAsset.title);
        // A story opened from the list is always launched with type "web".
        intent.putExtra(ARG_TYPE, "web");
        intent.putExtra(ARG_SEARCH, mSearch);
        startActivity(intent);
    }

    public void setFavoriteStory(final StoryAsset storyAsset, View view) {

        Debug.v("Story: " + storyAsset);

        final StoryListAdapter.ViewHolder viewHolder = (StoryListAdapter.ViewHolder) view.getTag();

        if (isFavoriteCategory) {
            // The in-memory list and adapter update before the database work below.
            mStoryListAsset.storyListAsset.remove(storyAsset);

            onUpdateStoryList(mStoryListAsset);

            Runnable saveToDb = new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("favorite", "false");
                    Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/");
                    // Clears the flag on the row in the story's own category, then deletes its
                    // copy from fav_localfavorite.
                    MainApplication.getAppContext().getContentResolver().update(uri, values, storyAsset.link, new String[]{storyAsset.category});

                    uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/delsingle");
                    MainApplication.getAppContext().getContentResolver().delete(uri, "fav_localfavorite", new String[]{storyAsset.link});
                }
            };

            // run() is called directly, so this branch does its database work on the calling
            // thread, unlike the other branch.
            saveToDb.run();
        } else {
            // Holds the state before the toggle, so the database writes below use its negation.
            final boolean toggleBookmark = storyAsset.favorite;

            if (toggleBookmark) {
                viewHolder.bookmarkView.setVisibility(View.GONE);
                storyAsset.favorite = false;
            } else {
                viewHolder.bookmarkView.setVisibility(View.VISIBLE);
                storyAsset.favorite = true;
            }

            Runnable saveToDb = new Runnable() {
                @Override
                public void run() {

                    ContentValues values = new ContentValues();
                    values.put("favorite", String.valueOf(!toggleBookmark));
                    Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/");
                    MainApplication.getAppContext().getContentResolver().update(uri, values, storyAsset.link, new String[]{mId});

                    // Unfavoriting deletes the favorites copy. Favoriting inserts a copy under
                    // fav_localfavorite, marked unread with category mId, and starts
                    // DownloadContentService with the link.
                    if (toggleBookmark) {
                        uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/delsingle");
                        MainApplication.getAppContext().getContentResolver().delete(uri, "fav_localfavorite", new String[]{storyAsset.link});
                    } else {
                        values = new ContentValues();

                        values.put("link", storyAsset.link);
                        values.put("title", storyAsset.title);
                        values.put("description", storyAsset.description);
                        values.put("date", storyAsset.date);
                        values.put("image", storyAsset.image);
                        values.put("read", "false");
                        values.put("category", mId);
                        values.put("content", "");

                        uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/fav_localfavorite");
                        MainApplication.getAppContext().getContentResolver().insert(uri, values);

                        Intent intent = new Intent(mContext, DownloadContentService.class);
                        intent.putExtra("service_link", storyAsset.link);
                        mContext.startService(intent);
                    }
                }
            };

            new Thread(saveToDb).start();
        }
    }

    public void showStorySettingsDialog() {
        Debug.v();
        DialogFragment newFragment = StorySettingsDialog.newInstance();
        newFragment.show(getFragmentManager(), "dialog");
    }

    public void showRemoveAllFavoritesDialog() {
        Debug.v();
        // dialogInterface is handed to the dialog as its callback for a confirmed clear.
        DialogFragment newFragment = ClearFavoritesDialog.newInstance(dialogInterface);
        // mContext must be a FragmentActivity for this cast to succeed.
        newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
    }

    public DialogReaderInterface dialogInterface = new DialogReaderInterface() {
        @Override
        public void confirmedClearFavorites() {

            // Each entry is "<category>__8__<link>"
            ArrayList<String> cleanStories = new ArrayList<>();
            // Every story in the current list is sent, which in the favorites category means every
            // loaded favorite.
            for (StoryAsset storyAsset : mStoryListAsset.storyListAsset) {
                cleanStories.add(storyAsset.category + "__8__" + storyAsset.link);
            }

            Intent intent = new Intent(mContext, CleanFavoriteService.class);
            intent.putStringArrayListExtra("key_favorite_data", cleanStories);

            mContext.startService(intent);

            // The local list is emptied right after the service starts, without waiting for it to
            // finish.
            mStoryListAsset.storyListAsset.clear();
            onUpdateStoryList(mStoryListAsset);
        }
    };
}
