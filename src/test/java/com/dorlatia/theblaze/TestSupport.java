package com.dorlatia.theblaze;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlatia.theblaze.settings.AppSettings;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the tests: clears the app's process-wide singletons, which outlive one test's
 * application, and serves the shipped feed and page addresses from a local HTTP proxy, so that no
 * request leaves this machine.
 */
public class TestSupport {

    public final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    public final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public void start() throws Exception {
        resetStatics();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            synchronized (requests) {
                requests.add(url);
            }
            byte[] bytes = pages.get(url);
            exchange.getResponseHeaders().add("Content-Type", url.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (bytes != null) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        // https too, so that the ad config request fails here without a DNS lookup.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        // Each test gets its own serial executor for AsyncTask work, so that a task an earlier test
        // left blocked cannot hold up this one's.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
    }

    public void serve(String url, String body) {
        pages.put(url, body.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() throws Exception {
        server.stop(0);
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        resetStatics();
    }

    public int requestCount(String url) {
        synchronized (requests) {
            int count = 0;
            for (String request : requests) {
                if (request.equals(url)) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Runs the main looper until the condition holds, for work that background threads post. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            // The clock moves with real time, so delayed work such as retries comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static String rss(String... items) {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>");
        for (String item : items) {
            feed.append(item);
        }
        return feed.append("</channel></rss>").toString();
    }

    public static String item(String link, String title, String date, String image) {
        return "<item><title>" + title + "</title><link>" + link + "</link><description>About " + title
                + "</description><pubDate>" + date + "</pubDate>"
                + (image == null ? "" : "<enclosure url=\"" + image + "\" type=\"image/jpeg\"/>") + "</item>";
    }

    public static void resetStatics() throws Exception {
        set(AppSettings.class, "instance", null);
        set(AppSettings.class, "viewType", -1);
        set(AppSettings.class, "textSize", -1);
        set(UiUtils.class, "mPicasso", null);
        set(Picasso.class, "singleton", null);
        set(GetImage.class, "instance", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
