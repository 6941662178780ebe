/*
 * Exercises the home-screen widget, with ShadowAppWidgetManager hosting an AppWidget instance
 * built from its layout. configure() runs AppWidgetConfigure for that widget and picks the sports
 * site's Scores feed. Robolectric only records the services the widget starts, so
 * runStartedServices builds and runs each queued UpdateDbService or UpdateWidgetService by hand,
 * and waitForTitle repeats that while pumping the looper until the widget shows a given story. The
 * served feed has three stories, a day apart, and only the newest carries an image, which lets the
 * tests tell the stories and the image state apart.
 */
package com.dorlatia.theblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.activity.StoryActivity;
import com.dorlatia.theblaze.widget.AppWidget;
import com.dorlatia.theblaze.widget.AppWidgetConfigure;
import com.dorlatia.theblaze.widget.AppWidgetPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The home-screen widget, with Robolectric as the launcher that hosts it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The feed the configured widget reads; tests also expect it as the stored link and count
     * requests for it.
     */
    static final String SCORES = "http://sports.example.com/feeds/scores.xml";

    private final TestSupport support = new TestSupport();
    private Application app;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        support.start();
        support.serve(SCORES, TestSupport.rss(
                TestSupport.item("http://sports.example.com/1", "Oldest", "Sun, 29 Nov 2026 10:00:00 +0000", null),
                TestSupport.item("http://sports.example.com/2", "Middle", "Mon, 30 Nov 2026 10:00:00 +0000", null),
                TestSupport.item("http://sports.example.com/3", "Newest", "Tue, 1 Dec 2026 10:00:00 +0000", "http://sports.example.com/3.png")));
        // Image bytes come from the project's own drawable, read relative to the working
        // directory; the local server marks .png addresses as image/png.
        support.pages.put("http://sports.example.com/3.png", Files.readAllBytes(Paths.get("src/main/res/drawable/default_image.png")));
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates the widget instance a launcher would and returns its id, which every later call
        // uses.
        widgetId = widgets.createWidget(AppWidget.class, R.layout.appwidget);
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private static void idle() {
        // Lets posted work, such as spinner selection callbacks, run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        // Reads the widget's current view each call, since updates replace what the widget shows.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    /** Runs the services that the widget's broadcasts started, as the system would. */
    private void runStartedServices() {
        Intent service;
        // Polls until the queue is empty, so services started while earlier ones run are picked up
        // too; any service other than UpdateDbService is run as UpdateWidgetService.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(AppWidget.UpdateDbService.class.getName())) {
                Robolectric.buildService(AppWidget.UpdateDbService.class, service).create().startCommand(0, 1);
            } else {
                Robolectric.buildService(AppWidget.UpdateWidgetService.class, service).create().startCommand(0, 1);
            }
        }
    }

    private void waitForTitle(String title) throws Exception {
        TestSupport.waitFor(() -> {
            // Services run inside the condition because each update step may start the next
            // service only after the feed arrives.
            runStartedServices();
            return text(R.id.title).equals(title);
        });
    }

    /** Configures the widget for the sports site's Scores feed. */
    private AppWidgetConfigure configure() {
        // Passes the widget id as a launcher does when it opens the configuration screen.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        AppWidgetConfigure configure = Robolectric.buildActivity(AppWidgetConfigure.class, intent).setup().get();
        idle();
        ((Spinner) configure.findViewById(R.id.spinner_site)).setSelection(1);
        idle();
        // Done stores the choice, sets the result and finishes the activity.
        configure.findViewById(R.id.button_done).performClick();
        idle();
        return configure;
    }

    @Test
    public void configuringPicksASiteAndAFeed() {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        AppWidgetConfigure configure = Robolectric.buildActivity(AppWidgetConfigure.class, intent).setup().get();
        idle();
        Spinner categories = (Spinner) configure.findViewById(R.id.spinner_category);
        assertEquals(View.VISIBLE, configure.findViewById(R.id.spinner_site).getVisibility());
        // Headlines header and its three feeds; the About group has no feed and is dropped.
        assertEquals(4, categories.getAdapter().getCount());
        // Position 0 is the disabled header, so the first selectable feed, position 1, is selected
        // by default.
        assertFalse(((BaseAdapter) categories.getAdapter()).isEnabled(0));
        assertEquals(1, categories.getSelectedItemPosition());

        configure = configure();

        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        Intent result = shadowOf(configure).getResultIntent();
        assertEquals(SCORES, result.getStringExtra(AppWidgetPrefs.WIDGET_LINK));
        assertEquals("site_sports", result.getStringExtra(AppWidgetPrefs.WIDGET_SITE_ID));
        assertTrue(configure.isFinishing());
    }

    @Test
    public void theWidgetShowsTheNewestStoryOfItsFeed() throws Exception {
        configure();
        // The title joins site and feed names in capitals with " :: ".
        assertEquals("SPORTS :: SCORES", text(R.id.widget_title));
        assertTrue(AppWidgetPrefs.getWidgetSetup(app, widgetId).contains(SCORES));

        // The newest story by date is shown first, and its image wrapper is visible because it has
        // an enclosure.
        waitForTitle("Newest");
        assertEquals("About Newest", text(R.id.description));
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.image_wrapper).getVisibility());
    }

    @Test
    public void nextPreviousAndRefreshStepThroughTheStories() throws Exception {
        configure();
        waitForTitle("Newest");
        View widget = widgets.getViewFor(widgetId);

        // Next steps to older stories and wraps from Oldest back to Newest; prev from Newest wraps
        // to Oldest. Oldest has no image, so its wrapper is hidden.
        widget.findViewById(R.id.next).performClick();
        waitForTitle("Middle");
        widgets.getViewFor(widgetId).findViewById(R.id.next).performClick();
        waitForTitle("Oldest");
        assertEquals(View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.image_wrapper).getVisibility());
        widgets.getViewFor(widgetId).findViewById(R.id.next).performClick();
        waitForTitle("Newest");
        widgets.getViewFor(widgetId).findViewById(R.id.prev).performClick();
        waitForTitle("Oldest");

        // Refresh fetches the feed again, so its request count rises from one, made after
        // configuring, to two.
        widgets.getViewFor(widgetId).findViewById(R.id.refresh).performClick();
        TestSupport.waitFor(() -> {
            runStartedServices();
            return support.requestCount(SCORES) == 2;
        });
    }

    @Test
    public void tappingTheWidgetOpensTheStory() throws Exception {
        configure();
        waitForTitle("Newest");

        widgets.getViewFor(widgetId).findViewById(R.id.main_widget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The tap starts MainActivity with the READ_STORY action, which opens the Scores category
        // and then starts StoryActivity with the newest story's link and the widget flag.
        assertEquals(AppWidget.READ_STORY, open.getAction());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
        MainActivity main = controller.get();

        assertEquals("Scores", main.getSupportActionBar().getTitle());
        Intent story = shadowOf(main).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("http://sports.example.com/3", story.getStringExtra("link"));
        assertTrue(story.getBooleanExtra("widget", false));
        // Coming back to the main screen does not open the story again.
        controller.pause().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deletingTheWidgetForgetsItsSettings() {
        configure();
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // Hands the deletion broadcast straight to the provider, as the system would on removal;
        // afterwards the stored setup for that id reads as empty.
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app, deleted);

        assertEquals("", AppWidgetPrefs.getWidgetSetup(app, widgetId));
    }
}
