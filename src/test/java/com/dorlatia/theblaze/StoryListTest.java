/*
 * Exercises the story list end to end under Robolectric. Each test sets a view type, starts
 * MainActivity, and waits for the served three-item feed to appear. It then drives taps, long
 * presses, menu items and dialogs. The helpers read rows straight from the list adapter and count
 * stored stories through the content provider's stories URI, passing a category id as the
 * selection. Work that finishes later is polled with waitFor. The items are served out of date
 * order, so sorting is checked too.
 */
package com.dorlatia.theblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.activity.StoryActivity;
import com.dorlatia.theblaze.database.DatabaseConnector;
import com.dorlatia.theblaze.fragment.GalleryViewFragment;
import com.dorlatia.theblaze.fragment.ListViewFragment;
import com.dorlatia.theblaze.fragment.TextViewFragment;
import com.dorlatia.theblaze.model.StoryListAsset;
import com.dorlatia.theblaze.service.CleanFavoriteService;
import com.dorlatia.theblaze.service.DownloadContentService;
import com.dorlatia.theblaze.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Story lists as MainActivity shows them: browsing, images, opening, favorites and settings. */
@RunWith(RobolectricTestRunner.class)
public class StoryListTest {

    /**
     * The default category's feed address. setUp serves three items here.
     */
    static final String FEED = "http://news.example.com/feeds/top.xml";

    private final TestSupport support = new TestSupport();
    private MainActivity activity;
    /**
     * Category id of the list shown at start, used as the selection when counting its stored rows.
     */
    private String topId;

    @Before
    public void setUp() throws Exception {
        support.start();
        support.serve(FEED, TestSupport.rss(
                TestSupport.item("http://news.example.com/old", "Old", "Mon, 30 Nov 2026 08:00:00 +0000", null),
                TestSupport.item("http://news.example.com/new", "New", "Tue, 1 Dec 2026 10:00:00 +0000", "http://news.example.com/new.jpg"),
                TestSupport.item("http://news.example.com/mid", "Mid", "Mon, 30 Nov 2026 20:00:00 +0000", null)));
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * The view type is set before the activity is built, so the first fragment is already of the
     * matching class.
     */
    private ListViewFragment start(int viewType) throws Exception {
        AppSettings.getInstance().setViewType(viewType);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three is the number of items served in setUp.
        ListViewFragment fragment = shown(3);
        topId = fragment.mId;
        return fragment;
    }

    /**
     * Pending transactions run first, so a fragment just switched to is the one found. The wait
     * then covers both a view not yet created and an adapter not yet filled.
     */
    private ListViewFragment shown(int count) throws Exception {
        activity.getSupportFragmentManager().executePendingTransactions();
        ListViewFragment fragment = (ListViewFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment");
        TestSupport.waitFor(() -> fragment.mListView != null && fragment.mListView.getAdapter().getCount() == count);
        return fragment;
    }

    private static View row(ListViewFragment fragment, int position) {
        return fragment.mListView.getAdapter().getView(position, null, fragment.mListView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog() {
        activity.getSupportFragmentManager().executePendingTransactions();
        // Every dialog fragment in these tests is shown under the tag dialog.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the dismissal and callbacks posted by the click run before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openDrawerEntry(int position) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
    }

    private int rows(String table, String where) {
        // The selection carries the category id, and every row in it comes back. Filtering by
        // where happens in the loop below.
        Cursor cursor = activity.getContentResolver().query(Uri.parse(DatabaseConnector.CONTENT_URI + "/stories"), null, table, null, null);
        int count = 0;
        while (cursor.moveToNext()) {
            // Example: a where of a link plus " true" matches only that story's row, and only once
            // its read column is true. A null where counts every row.
            if (where == null || (cursor.getString(DatabaseConnector.COL_LINK) + " " + cursor.getString(DatabaseConnector.COL_READ)
                    + " " + cursor.getString(DatabaseConnector.COL_IMAGE)).contains(where)) {
                count++;
            }
        }
        cursor.close();
        return count;
    }

    @Test
    public void browsingAFeedStoresItAndShowsItNewestFirst() throws Exception {
        ListViewFragment fragment = start(AppSettings.VIEW_LIST);

        // Row 0 is New even though it was the second item served: the list is newest first, so Mid
        // follows and Old comes last.
        View first = row(fragment, 0);
        assertEquals("New", text(first, R.id.title));
        assertEquals("About New", text(first, R.id.description));
        // Uses the app's own formatter, so the expectation holds in any time zone.
        assertEquals(FormatDate.convertEpochToReadableString(FormatDate.convertStringToEpoch("Tue, 1 Dec 2026 10:00:00 +0000")),
                text(first, R.id.date));
        // A new story shows the unread mark and no bookmark.
        assertEquals(View.VISIBLE, first.findViewById(R.id.unread).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.image_bookmark).getVisibility());
        assertEquals("Mid", text(row(fragment, 1), R.id.title));
        // All three served items are stored under the category's id.
        assertEquals(3, rows(topId, null));
        // Another category's adapter leaves these rows alone.
        new StoryListAdapter(activity, new StoryListAsset(), "other");
        assertEquals(3, fragment.mListView.getAdapter().getCount());

        // Refresh downloads again, with the spinner in place of the menu item meanwhile.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // While the refresh runs, the menu item carries an action view as its spinner, and that
        // view is cleared once the refresh is done.
        assertNotNull(MenuItemCompat.getActionView(fragment.mMenuRefresh));
        TestSupport.waitFor(() -> MenuItemCompat.getActionView(fragment.mMenuRefresh) == null);
        // Two requests: the one made at start and the one made by the refresh.
        assertEquals(2, support.requestCount(FEED));
        // Downloading the same three items again adds no extra rows.
        assertEquals(3, rows(topId, null));
    }

    @Test
    public void storyImagesComeFromTheFeedThePageOrTheDefault() throws Exception {
        // The feed image for New is served as real PNG bytes, so it decodes into a drawable.
        support.pages.put("http://news.example.com/new.jpg", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_bookmark.png")));
        // Mid has no feed image, but its page declares one with a relative address, which must be
        // resolved against the page's own host.
        support.serve("http://news.example.com/mid", "<html><head><meta property=\"og:image\" content=\"/mid.jpg\"></head></html>");
        ListViewFragment fragment = start(AppSettings.VIEW_GALLERY);
        assertTrue(fragment instanceof GalleryViewFragment);

        ImageView feedImage = (ImageView) row(fragment, 0).findViewById(R.id.imageThumb);
        // Building row 1 starts the lookup of Mid's page image.
        row(fragment, 1);
        ImageView noImage = (ImageView) row(fragment, 2).findViewById(R.id.imageThumb);

        // The page's image is stored and the row shows it once redrawn.
        TestSupport.waitFor(() -> rows(topId, "http://news.example.com/mid.jpg") == 1);
        // Old has no feed image and no page is served for it, so its stored image is the marker
        // for the default picture.
        TestSupport.waitFor(() -> rows(topId, "default_image_res") == 1);
        TestSupport.waitFor(() -> "http://news.example.com/mid.jpg".equals(fragment.mAdapter.mStoryListAsset.storyListAsset.get(1).image));
        // Once the adapter's copy holds the stored address, redrawing row 1 requests that image.
        row(fragment, 1);
        TestSupport.waitFor(() -> support.requestCount("http://news.example.com/mid.jpg") > 0);

        TestSupport.waitFor(() -> feedImage.getDrawable() != null && noImage.getDrawable() != null);
        // -1 means the drawable was decoded from downloaded bytes rather than made from a
        // resource.
        assertEquals(-1, shadowOf(feedImage.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.default_image, shadowOf(noImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAStoryMarksItReadAndOpensIt() throws Exception {
        ListViewFragment fragment = start(AppSettings.VIEW_TEXT);
        View row = row(fragment, 0);

        fragment.mListView.performItemClick(row, 0, 0);

        // The unread mark goes away at once on the very row view that was tapped.
        assertEquals(View.GONE, row.findViewById(R.id.unread).getVisibility());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
        // These extras are what StoryActivity hands on to its WebViewFragment as arguments.
        assertEquals("http://news.example.com/new", intent.getStringExtra("link"));
        assertEquals("New", intent.getStringExtra("title"));
        // The stored read flag changes later than the view, so it is polled.
        TestSupport.waitFor(() -> rows(topId, "http://news.example.com/new true") == 1);
    }

    @Test
    public void longPressTogglesAFavoriteThatTheFavoritesCategoryLists() throws Exception {
        ListViewFragment fragment = start(AppSettings.VIEW_LIST);
        View row = row(fragment, 1);

        // Calls the listener directly, as a long press would, on Mid at position 1.
        fragment.mListView.getOnItemLongClickListener().onItemLongClick(fragment.mListView, row, 1, 1);

        assertEquals(View.VISIBLE, row.findViewById(R.id.image_bookmark).getVisibility());
        TestSupport.waitFor(() -> rows("fav_localfavorite", null) == 1);
        // Marking a favorite starts the service that keeps the page for offline reading, with the
        // story's link as its extra.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadContentService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://news.example.com/mid", service.getStringExtra("service_link"));

        // Drawer position 2 is the favorites entry, after the site group at 0 and the favorites
        // header at 1.
        openDrawerEntry(2);
        ListViewFragment favorites = shown(1);
        assertTrue(favorites.isFavoriteCategory);
        assertEquals("Mid", text(row(favorites, 0), R.id.title));

        // Unmarking inside the favorites category removes the row from the list at once and from
        // storage as well.
        favorites.mListView.getOnItemLongClickListener().onItemLongClick(favorites.mListView, row(favorites, 0), 0, 0);
        assertEquals(0, favorites.mListView.getAdapter().getCount());
        assertEquals(0, rows("fav_localfavorite", null));
    }

    @Test
    public void bookmarkItemFiltersToFavorites() throws Exception {
        ListViewFragment fragment = start(AppSettings.VIEW_LIST);

        // The first press filters the list to favorites. With none marked, the list is empty and a
        // toast says so.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        assertEquals(0, fragment.mListView.getAdapter().getCount());
        assertEquals(activity.getString(R.string.no_favorite_items), ShadowToast.getTextOfLatestToast());
        // A second press turns the filter off again.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        assertEquals(3, fragment.mListView.getAdapter().getCount());

        fragment.mListView.getOnItemLongClickListener().onItemLongClick(fragment.mListView, row(fragment, 2), 2, 2);
        // Old, at row 2, was just marked, so the filter leaves that one row.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        assertEquals(1, fragment.mListView.getAdapter().getCount());
        assertEquals("Old", text(row(fragment, 0), R.id.title));
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // While the filter is on, the refresh item is hidden once the menu is rebuilt.
        assertFalse(fragment.mMenuRefresh.isVisible());
    }

    @Test
    public void clearingAllFavoritesAsksFirst() throws Exception {
        ListViewFragment fragment = start(AppSettings.VIEW_LIST);
        fragment.mListView.getOnItemLongClickListener().onItemLongClick(fragment.mListView, row(fragment, 0), 0, 0);
        TestSupport.waitFor(() -> rows("fav_localfavorite", null) == 1);
        openDrawerEntry(2);
        ListViewFragment favorites = shown(1);

        // In the favorites category the same menu item asks to clear everything instead of
        // filtering.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        AlertDialog dialog = dialog();
        // Cancel leaves the single favorite in place.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, favorites.mListView.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        dialog = dialog();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Confirming empties the list at once, but the stored rows are removed only when the clean
        // service runs.
        assertEquals(0, favorites.mListView.getAdapter().getCount());
        Intent service = shadowOf(activity).getNextStartedService();
        // Skips other started services, such as the download started by the earlier long press.
        while (!service.getComponent().getClassName().equals(CleanFavoriteService.class.getName())) {
            service = shadowOf(activity).getNextStartedService();
        }
        // Robolectric only records a started service, so the intent service is run by hand.
        Robolectric.buildIntentService(CleanFavoriteService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> rows("fav_localfavorite", null) == 0);
    }

    @Test
    public void storyViewSettingsRedrawTheCategory() throws Exception {
        start(AppSettings.VIEW_GALLERY);

        shadowOf(activity).clickMenuItem(R.id.menu_story_view);
        AlertDialog dialog = dialog();
        ((RadioButton) dialog.findViewById(R.id.radio_text)).setChecked(true);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        // setProgress does not call the stop-tracking callback, so the next line calls it by hand.
        // The top of the bar leads to the 26 checked below.
        seekBar.setProgress(100);
        ((SeekBar.OnSeekBarChangeListener) activity.getSupportFragmentManager().findFragmentByTag("dialog")).onStopTrackingTouch(seekBar);
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // Confirming replaces the fragment with the text kind, which loads the same three stories
        // again.
        ListViewFragment text = shown(3);
        assertEquals(TextViewFragment.class, text.getClass());
        View row = row(text, 0);
        // Text rows have no thumbnail view.
        assertNull(row.findViewById(R.id.imageThumb));
        // 26 sp converted to pixels through the scaled density.
        assertEquals(26 * activity.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) row.findViewById(R.id.title)).getTextSize(), 0.01);
        assertEquals(AppSettings.VIEW_TEXT, AppSettings.getInstance().getViewType());

        shadowOf(activity).clickMenuItem(R.id.menu_story_view);
        dialog = dialog();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shown(3) instanceof GalleryViewFragment);
        assertEquals(12, AppSettings.getInstance().getTextSize());

        // Touching the size bar without moving it keeps the size.
        shadowOf(activity).clickMenuItem(R.id.menu_story_view);
        dialog = dialog();
        ((SeekBar.OnSeekBarChangeListener) activity.getSupportFragmentManager().findFragmentByTag("dialog")).onStopTrackingTouch((SeekBar) dialog.findViewById(R.id.seekBar));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(12, AppSettings.getInstance().getTextSize());
    }
}
