package com.dorlatia.theblaze;

import android.util.Log;

/**
 * Verbose log lines tagged with the app name, naming the calling class and method.
 */
public class Debug {

    private static final String TAG = "NewsReader";

    public static void v() {
        log("");
    }

    public static void v(String message) {
        log(message);
    }

    private static void log(String message) {
        // [0] is log, [1] is v, [2] is the caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        Log.v(TAG, className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + ": " + message);
    }
}
