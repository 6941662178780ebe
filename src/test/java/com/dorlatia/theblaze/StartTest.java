/*
 * Starts MainActivity from scratch, with TestSupport serving a one-story RSS feed at the default
 * category's address. The test checks the first screen: two sites in the drawer's radio group, the
 * first site's categories, the default category's title, and the gallery list filled from the
 * feed. The list fills only after setup returns, so the test polls with TestSupport.waitFor.
 */
package com.dorlatia.theblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.fragment.GalleryViewFragment;
import com.dorlatia.theblaze.fragment.ListViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: MainActivity from the manifest with the shipped sites, categories and feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final TestSupport support = new TestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
        support.serve("http://news.example.com/feeds/top.xml", TestSupport.rss(
                TestSupport.item("http://news.example.com/a", "First story", "Tue, 1 Dec 2026 10:00:00 +0000", "http://news.example.com/a.jpg")));
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    @Test
    public void startShowsDrawerAndDefaultCategoryStories() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        RadioGroup sites = (RadioGroup) drawer.getAdapter().getView(0, null, drawer);
        // One radio button per site.
        assertEquals(2, sites.getChildCount());
        // Header view, favorites header and entry, the first group's header and three feeds, the
        // second group's header and page.
        assertEquals(1 + 8, drawer.getAdapter().getCount());
        assertEquals("Top Stories", activity.getSupportActionBar().getTitle());

        ListViewFragment fragment = (ListViewFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment");
        assertTrue(fragment instanceof GalleryViewFragment);
        // The story list fills only after setup returns, so the count is polled until the single
        // served item is present.
        TestSupport.waitFor(() -> fragment.mListView.getAdapter().getCount() == 1);
        // The row for item 0 is built straight from the adapter to read its title view.
        assertEquals("First story", ((TextView) fragment.mListView.getAdapter()
                .getView(0, null, fragment.mListView).findViewById(R.id.title)).getText().toString());
    }
}
