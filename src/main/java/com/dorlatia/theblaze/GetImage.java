/*
 * Finds a story's image URL from its web page on a shared background thread pool, passes the URL
 * to a callback and writes it to the content provider. A single instance and its pool are created
 * lazily by init, which getInstance calls when needed. Each queued task records its list position
 * in a shared set, so a position is looked up at most once until killDownloads clears the set and
 * replaces the pool. init has to run, directly or through getInstance, before downloadImage or
 * killDownloads, because the pool is created there.
 */
package com.dorlatia.theblaze;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.dorlatia.theblaze.database.DatabaseConnector;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GetImage {

    /**
     * Positions already requested; the set is synchronized because pool threads add to it at the
     * same time.
     */
    private final Set<Integer> list = Collections.synchronizedSet(new HashSet<Integer>());

    private static volatile GetImage instance = null;

    // The following constant fields control the thread pool manager
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    /**
     * Queue capacity: once the 4 core threads are busy, up to 16 tasks wait, then extra threads
     * are added up to 8, and anything beyond that goes to the handler, which drops it.
     */
    private static final int WORK_QUEUE_REJECT = 16;
    /**
     * Threads above the core count exit after 3000 ms without work.
     */
    private static final int KEEP_ALIVE_MILL = 3000;

    private static ExecutorService service;

    // Tasks rejected by a full queue are silently dropped
    private static RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    };

    private GetImage() {
        Debug.v();
    }

    public static void init() {
        Debug.v();
        // The lock and the second null check keep two racing callers from creating two instances
        // or two pools.
        synchronized (GetImage.class) {
            if (instance == null) {
                instance = new GetImage();
                service = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_MILL, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(WORK_QUEUE_REJECT), rejectionHandler);
            }
        }
    }

    public static GetImage getInstance() {
        // The fast path reads the volatile field without locking, and init repeats the check under
        // the lock.
        if (instance == null) {
            init();
        }
        return instance;
    }

    public void killDownloads() {
        Debug.v();
        // Clearing the set first lets positions whose tasks were cancelled be requested again.
        list.clear();
        // shutdownNow interrupts running tasks and discards queued ones; a pool that has been shut
        // down rejects new work, so a fresh one is built with the same settings.
        service.shutdownNow();
        service = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_MILL, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(WORK_QUEUE_REJECT), rejectionHandler);
    }

    public void downloadImage(final GetImageInterface getImageInterface, final int index, final String category, final String link) {

        // The set is checked inside the task, so a task dropped by a full queue never marks its
        // index, and that index can be requested again.
        service.execute(new Runnable() {
            @Override
            public void run() {

                // Each list position is only requested once
                if (list.add(index)) {

                    Debug.v("THREAD INDEX START: " + index);

                    // The network lookup runs on the pool thread.
                    String imageUrl = Utils.getImageUrlFromPage(link);
                    if(!TextUtils.isEmpty(imageUrl)) {
                        // The callback runs on this pool thread, not the UI thread. An empty
                        // lookup result leaves the index in the set, so that position is not
                        // retried until killDownloads.
                        getImageInterface.onDownloadComplete(index, link, imageUrl, category);

                        ContentValues values = new ContentValues();
                        values.put("image", imageUrl);

                        Uri where = Uri.parse(DatabaseConnector.CONTENT_URI + "/");
                        // The story link is passed as the selection and the category as its only
                        // argument; the provider decides how these pick the row to update.
                        MainApplication.getAppContext().getContentResolver().update(where, values, link, new String[]{category});
                    }
                }
            }
        });
    }

}
