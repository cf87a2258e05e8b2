/*
 * Static helpers: a server address that is read again on every call, and error logging under one
 * tag.
 */
package br.com.bravavel.view;

import android.util.Log;

public class AppUtils {

    private static final String TAG = "Bravavel";

    /** Base address of the directory's web server; the system property server.url overrides it. */
    public static String serverUrl() {
        return System.getProperty("server.url", "https://www.directory.example/web/");
    }

    /**
     * Logs prefix followed by the exception's toString, and passes the exception so its stack
     * trace is logged too.
     */
    public static void logError(Exception e, String prefix) {
        Log.e(TAG, prefix + e, e);
    }
}
