/*
 * These Robolectric tests start MainActivity with an ad config already stored in the ad
 * preferences, then watch the banner slot. store writes the feed JSON and the fetch timestamp.
 * walk starts the activity, records the class name of every view added to the slot, and drains the
 * main looper. The tests then advance the clock to fire each system's ten-second timeout, or
 * report a failure by hand. TestSupport is started before each test and stopped after it.
 */
package com.ads.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.TestSupport;
import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.fragment.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ad config and the banner's fail-over, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * Each entry is active and has the ids its kind needs. ALL_FOUR lists them in the order the
     * banner tries them, with one more system placed between the first and the second.
     */
    private static final String AMAZON = "{\"name\":\"amazon\",\"active\":true,\"appKey\":\"key\"}";
    private static final String MOPUB = "{\"name\":\"mopub\",\"active\":true,\"adUnitId\":\"unit\"}";
    private static final String JUMPTAP = "{\"name\":\"jumptap\",\"active\":true,\"publisherId\":\"p\",\"spotId\":\"s\",\"siteId\":\"i\"}";
    private static final String ALL_FOUR = "{\"ads\":[" + AMAZON
            + ",{\"name\":\"admob\",\"active\":true,\"adUnitId\":\"unit\"}," + MOPUB + "," + JUMPTAP + "]}";

    private final TestSupport support = new TestSupport();
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        support.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AdSettings.ADPREFS, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * commit writes synchronously, so the values are in place before the next line starts the
     * activity.
     */
    private void store(String feed, long timer) {
        prefs.edit().putString(AdSettings.adFeed, feed).putLong(AdSettings.adTimer, timer).commit();
    }

    @Test
    public void theConfigIsFetchedAtMostHourlyAndAFailedDownloadKeepsIt() {
        // A paused executor holds the AsyncTask download, so the timer can be checked before the
        // fetch runs.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // One minute ago is within the hour, so starting the app must leave the stored timer
        // untouched.
        long recent = System.currentTimeMillis() - 60000;
        store(ALL_FOUR, recent);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(recent, prefs.getLong(AdSettings.adTimer, 0));

        // Two hours ago is past the hour, so the resume restamps the timer with the current time
        // before any download has run.
        long old = System.currentTimeMillis() - 2 * 3600000;
        store(ALL_FOUR, old);
        controller.pause().resume();
        assertTrue(prefs.getLong(AdSettings.adTimer, 0) > old);
        // The queued download runs and its result is posted back; after that, the stored feed must
        // still be ALL_FOUR.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ALL_FOUR, prefs.getString(AdSettings.adFeed, ""));
    }

    /** Starts the app and lists the ad views put into the banner slot, in order. */
    private List<String> walk(String feed, FrameLayout[] slot) {
        // A current timestamp keeps the app from fetching a new config, so the banner works from
        // this feed alone.
        store(feed, System.currentTimeMillis());
        List<String> shown = new ArrayList<>();
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        slot[0] = (FrameLayout) controller.get().findViewById(R.id.adview);
        // The listener is set before the activity is resumed, so every view the banner adds from
        // then on is recorded.
        slot[0].setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child.getClass().getSimpleName());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        controller.postCreate(null).resume().visible();
        // Idling without advancing the clock runs every failure already posted, but fires no
        // ten-second timeout.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void theBannerFailsOverThroughEverySystemToAnEmptySlot() {
        FrameLayout[] slot = new FrameLayout[1];
        List<String> shown = walk(ALL_FOUR, slot);

        // The first three systems fail at once, and each is replaced in turn. The last one stays,
        // waiting on its network. A single child means each earlier view was removed before the
        // next was added.
        assertEquals(List.of("AdLayout", "AdView", "MoPubView", "JtAdView"), shown);
        assertEquals(1, slot[0].getChildCount());
        // The silent system fails over when its ten seconds are up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With no system left, the slot is emptied rather than left holding the silent one.
        assertEquals(0, slot[0].getChildCount());
    }

    @Test
    public void aBannerDestroyedBeforeItsSystemAnswersFailsOverNoMore() {
        // Only the first and the last systems of ALL_FOUR are configured.
        store("{\"ads\":[" + AMAZON + "," + JUMPTAP + "]}", System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        // A detached, zero-size slot of its own, kept apart from the activity's banner.
        slot.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

        // A fragment's resume and pause, with no turn of the main looper between them.
        BaseBanner banner = new BaseBanner(slot, activity);
        banner.init();
        banner.createAd();
        banner.destroyAd();
        // Neither the system's own report nor its timer moves on to the next system.
        shadowOf(Looper.getMainLooper()).idle();
        // The first system's already-queued failure must not bring up the second system's view.
        assertEquals(0, slot.getChildCount());
        // Moving past the timeout must not bring it up either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void aSystemThatTimedOutCannotFailOverAgain() {
        FrameLayout[] slot = new FrameLayout[1];
        // The same system is listed twice: when the first copy times out, the second copy is
        // shown.
        List<String> shown = walk("{\"ads\":[" + JUMPTAP + "," + JUMPTAP + "]}", slot);
        // Read before the clock moves, while the first copy is the running system.
        BaseSystem first = ((BaseFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tag_fragment")).mBanner.jumptapSystem;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The first system's network reports its failure late.
        first.adFailed();
        assertEquals(List.of("JtAdView", "JtAdView"), shown);
        // The one remaining child shows that the late report did not remove the second copy.
        assertEquals(1, slot[0].getChildCount());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void inactiveSystemsAndSystemsWithoutIdsAreSkipped() {
        FrameLayout[] slot = new FrameLayout[1];
        // Only the last entry qualifies: the first is inactive, the second has no ad unit id, and
        // the third has an empty spot id.
        List<String> shown = walk("{\"ads\":["
                + "{\"name\":\"amazon\",\"active\":false,\"appKey\":\"key\"},"
                + "{\"name\":\"admob\",\"active\":true},"
                + "{\"name\":\"jumptap\",\"active\":true,\"publisherId\":\"p\",\"spotId\":\"\",\"siteId\":\"i\"},"
                + "{\"name\":\"mopub\",\"active\":true,\"adUnitId\":\"unit\"}]}", slot);

        assertEquals(List.of("MoPubView"), shown);
        // The one qualifying system also fails at once, so the slot ends empty but keeps that
        // system's size.
        assertEquals(0, slot[0].getChildCount());
        // The MoPub slot is 320x50 dp.
        assertEquals(480, slot[0].getLayoutParams().width);
        // hdpi density is 1.5, so the width is 320 × 1.5 = 480 pixels and the height is 50 × 1.5 =
        // 75 pixels.
        assertEquals(75, slot[0].getLayoutParams().height);
    }
}
