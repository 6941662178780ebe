/*
 * Exercises the story screen, StoryActivity with its WebViewFragment, under Robolectric, with
 * TestSupport serving a one-story feed from a local server. setUp registers that feed before
 * MainActivity is built, and list() waits for the list to fill from it. openStory() taps the story
 * and builds a StoryActivity from the intent MainActivity recorded, and web() and shadow() reach
 * that screen's fragment and the shadow of its WebView. The tests then check what reaches the
 * WebView and the bars on loading, refresh, back, up, drawer pages, search, full-screen video and
 * offline favorites.
 */
package com.dorlatia.theblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.activity.StoryActivity;
import com.dorlatia.theblaze.database.DatabaseConnector;
import com.dorlatia.theblaze.fragment.BaseFragment;
import com.dorlatia.theblaze.fragment.ListViewFragment;
import com.dorlatia.theblaze.fragment.WebViewFragment;
import com.dorlatia.theblaze.service.DownloadContentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The story screen: StoryActivity and WebViewFragment, as the story list and the drawer start them. */
@RunWith(RobolectricTestRunner.class)
public class StoryScreenTest {

    /**
     * A fresh helper per test; start and stop each reset the app's static singletons, so no test
     * sees another's settings or image loaders.
     */
    private final TestSupport support = new TestSupport();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must run before MainActivity is built, since it sets the proxy properties that send the
        // activity's feed request to the local server.
        support.start();
        // A single item with no image, so the list holds exactly one row and the story has a known
        // title and link.
        support.serve(StoryListTest.FEED, TestSupport.rss(
                TestSupport.item("http://news.example.com/story", "A story", "Tue, 1 Dec 2026 10:00:00 +0000", null)));
        // setup() takes the activity through create, start and resume, which sets up its fragments
        // as a real launch would.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server and clears the proxy properties and singletons, so the next test starts
        // clean.
        support.stop();
    }

    private ListViewFragment list() throws Exception {
        // MainActivity and StoryActivity both place their fragment under this tag, which web()
        // also relies on.
        ListViewFragment fragment = (ListViewFragment) main.getSupportFragmentManager().findFragmentByTag("tag_fragment");
        // The feed loads off the main thread; waitFor pumps the main looper for up to ten seconds
        // until the one served item is listed.
        TestSupport.waitFor(() -> fragment.mListView.getAdapter().getCount() == 1);
        return fragment;
    }

    /** Taps the story in the list and starts the screen it asks for. */
    private StoryActivity openStory() throws Exception {
        ListViewFragment fragment = list();
        // Under Robolectric the click only records the intent MainActivity starts; nothing is
        // launched.
        fragment.mListView.performItemClick(fragment.mListView.getAdapter().getView(0, null, fragment.mListView), 0, 0);
        // getNextStartedActivity removes that intent from the queue, and building StoryActivity
        // from it hands over the same extras a real launch would.
        return Robolectric.buildActivity(StoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static WebViewFragment web(FragmentActivity activity) {
        // Runs any committed but unapplied fragment transaction first, otherwise the lookup by tag
        // can return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment");
    }

    private static ShadowWebView shadow(FragmentActivity activity) {
        // The shadow records loads, reloads and back steps instead of rendering, which is what the
        // assertions read.
        return shadowOf(web(activity).mWebView);
    }

    @Test
    public void readingAStoryLoadsItsLinkWithRefreshBackAndUp() throws Exception {
        StoryActivity story = openStory();
        assertEquals("A story", story.getSupportActionBar().getTitle());
        assertEquals("http://news.example.com/story", shadow(story).getLastLoadedUrl());
        assertNotNull(story.findViewById(R.id.adview));

        WebViewFragment fragment = web(story);
        // Progress below 100 puts an action view on the refresh item; reaching 100 removes it
        // again.
        shadow(story).getWebChromeClient().onProgressChanged(fragment.mWebView, 40);
        assertNotNull(MenuItemCompat.getActionView(fragment.mMenuRefresh));
        shadow(story).getWebChromeClient().onProgressChanged(fragment.mWebView, 100);
        assertNull(MenuItemCompat.getActionView(fragment.mMenuRefresh));

        shadowOf(story).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, shadow(story).getReloadInvocations());

        // With web history, back steps the WebView back once and is consumed, so the activity
        // stays open.
        shadow(story).setCanGoBack(true);
        assertTrue(story.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow(story).getGoBackInvocations());
        assertFalse(story.isFinishing());

        // With no history, back falls through to the activity's default handling, which acts on
        // key up, so both down and up are sent before it finishes.
        shadow(story).setCanGoBack(false);
        story.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        story.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(story.isFinishing());
    }

    @Test
    public void upFinishesAStoryOrOpensTheMainScreenForTheWidget() throws Exception {
        StoryActivity fromList = openStory();
        shadowOf(fromList).clickMenuItem(android.R.id.home);
        assertTrue(fromList.isFinishing());

        // Builds the launch by hand with the widget flag set, the way the widget opens a story.
        Intent intent = new Intent(main, StoryActivity.class)
                .putExtra(BaseFragment.ARG_LINK, "http://news.example.com/story").putExtra(BaseFragment.ARG_WIDGET, true);
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();

        shadowOf(story).clickMenuItem(android.R.id.home);

        // Up from a widget-started story starts MainActivity rather than only finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWebCategoryOpensItsPageInMainActivity() {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
        // shadow(main) casts main's fragment to WebViewFragment, so this also checks that the
        // drawer swapped the list for a web page.
        assertEquals("http://news.example.com/about.html", shadow(main).getLastLoadedUrl());
    }

    @Test
    public void searchOpensTheSearchUrlFromAListAndLoadsItInPlaceOnAPage() throws Exception {
        // Submitting "fire" from the list starts another screen whose link extra is the search
        // address with the query appended.
        list().mSearchView.setQuery("fire", true);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals("http://news.example.com/search?q=fire", search.getStringExtra(BaseFragment.ARG_LINK));

        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, search).setup().get();
        assertEquals("http://news.example.com/search?q=fire", shadow(story).getLastLoadedUrl());
        // On a page, a new query "water" loads into the same WebView, replacing the last loaded
        // address.
        web(story).mSearchView.setQuery("water", true);
        assertEquals("http://news.example.com/search?q=water", shadow(story).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoHidesTheBarsUntilBack() throws Exception {
        StoryActivity story = openStory();
        WebViewFragment fragment = web(story);
        View video = new View(story);
        // An array, so the anonymous callback can set it from inside.
        boolean[] hidden = {false};

        // Entering full screen hides the action bar and the WebView, puts the video in the
        // fragment's root view and empties the ad container.
        shadow(story).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertFalse(story.getSupportActionBar().isShowing());
        assertEquals(View.GONE, fragment.mWebView.getVisibility());
        assertEquals(fragment.getView(), video.getParent());
        assertEquals(0, ((FrameLayout) story.findViewById(R.id.adview)).getChildCount());

        story.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        story.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // One second of looper time lets any work posted by the back press run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(hidden[0]);
        assertNull(fragment.mCustomView);
        assertNull(video.getParent());
        assertTrue(story.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, fragment.mWebView.getVisibility());
        // The back press only left full screen; the activity keeps running.
        assertFalse(story.isFinishing());
    }

    /**
     * Reads the stored page for the story's link through the content provider. The test inserts
     * the favorite row first, so a row exists; its content column stays null until the download
     * writes it, which is what waitFor polls for.
     */
    private String storedContent() {
        Cursor cursor = main.getContentResolver().query(Uri.parse(DatabaseConnector.CONTENT_URI + "/storycontent"),
                null, "fav_localfavorite", new String[]{"http://news.example.com/story"}, null);
        cursor.moveToFirst();
        String content = cursor.getString(DatabaseConnector.COL_CONTENT);
        cursor.close();
        return content;
    }

    @Test
    public void offlineAFavoriteShowsItsStoredPage() throws Exception {
        support.serve("http://news.example.com/story", "<html><body>Stored story</body></html>");
        ContentValues values = new ContentValues();
        values.put("link", "http://news.example.com/story");
        values.put("favorite", "true");
        main.getContentResolver().insert(Uri.parse(DatabaseConnector.CONTENT_URI + "/fav_localfavorite"), values);
        Intent download = new Intent(main, DownloadContentService.class).putExtra("service_link", "http://news.example.com/story");
        // Runs DownloadContentService once for the link, fetching the served page; it finishes in
        // the background, hence the wait.
        Robolectric.buildIntentService(DownloadContentService.class, download).create().startCommand(0, 1);
        TestSupport.waitFor(() -> storedContent() != null);

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StoryActivity story = openStory();

        // No loadUrl happened; the stored HTML was loaded as data, with the story link as base
        // URL.
        assertNull(shadow(story).getLastLoadedUrl());
        assertEquals("<html><body>Stored story</body></html>", shadow(story).getLastLoadDataWithBaseURL().data);
        assertEquals("http://news.example.com/story", shadow(story).getLastLoadDataWithBaseURL().baseUrl);
    }
}
