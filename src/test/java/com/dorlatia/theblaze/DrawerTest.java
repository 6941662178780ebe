/*
 * These tests drive MainActivity's navigation drawer under Robolectric, using the sites and
 * categories that TestSupport provides. Item 0 of the drawer's adapter is the site radio group, so
 * each category sits one position later than in the category list. Positions for the first site: 0
 * is the site group, 1 and 2 the favorites header and entry, 3 the first group's header, 4 to 6
 * its feeds, 7 the second group's header, 8 its page. The helpers fetch the drawer and the
 * fragment tagged tag_fragment.
 */
package com.dorlatia.theblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.fragment.BaseFragment;
import com.dorlatia.theblaze.fragment.GalleryViewFragment;
import com.dorlatia.theblaze.fragment.WebViewFragment;
import com.dorlatia.theblaze.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer: the site switcher and the category list. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final TestSupport support = new TestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private static ListView drawer(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.left_drawer);
    }

    private static BaseFragment content(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tag_fragment");
        return (BaseFragment) fragment;
    }

    @Test
    public void switchingSiteShowsItsCategoriesAndItsCategory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 0 of the drawer's adapter is the site radio group, so getView hands back that
        // header view.
        RadioGroup sites = (RadioGroup) drawer(activity).getAdapter().getView(0, null, drawer(activity));
        assertTrue(((RadioButton) sites.getChildAt(0)).isChecked());

        // Clicking an unchecked radio button checks it, which fires the group's listener and
        // switches the site.
        sites.getChildAt(1).performClick();

        assertEquals(1, AppSettings.getInstance().getSiteIndex());
        assertFalse(((RadioButton) sites.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) sites.getChildAt(1)).isChecked());
        // The group tracks the id each button was given when it was added.
        assertEquals(sites.getChildAt(1).getId(), sites.getCheckedRadioButtonId());
        // Header view, favorites header and entry, Sports header and two feeds, Pages header and page.
        assertEquals(1 + 7, drawer(activity).getAdapter().getCount());
        // Runs the pending fragment transaction, so the new content fragment and title are in
        // place.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Scores", activity.getSupportActionBar().getTitle());
        assertEquals("http://sports.example.com/feeds/scores.xml", content(activity).mLink);
    }

    @Test
    public void pickingCategoriesOpensThemAndTheChoiceSurvivesARestart() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = drawer(activity);
        // Group headers are not clickable.
        assertFalse(drawer.getAdapter().isEnabled(3));

        // Position 5 is the first group's second feed.
        drawer.performItemClick(null, 5, 5);
        activity.getSupportFragmentManager().executePendingTransactions();
        // A feed opens as a story-list fragment of the same gallery kind the app starts with.
        assertTrue(content(activity) instanceof GalleryViewFragment);
        assertEquals("Politics", content(activity).mTitle);

        // Position 8 is the page after the second group's header at 7, and a page opens in a
        // WebViewFragment.
        drawer.performItemClick(null, 8, 8);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(content(activity) instanceof WebViewFragment);
        assertEquals("http://news.example.com/about.html", content(activity).mLink);

        // A new process reads the stored choice back.
        TestSupport.resetStatics();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The restarted activity opens the stored page, not the default feed, and takes the stored
        // entry's title.
        assertEquals("http://news.example.com/about.html", content(restarted).mLink);
        assertEquals("About Us", restarted.getSupportActionBar().getTitle());
    }
}
