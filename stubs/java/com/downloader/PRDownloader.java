/*
 * Stand-in for PRDownloader: not served by any registry here. Downloads each request's URL into
 * dirPath/fileName over HttpURLConnection (so the JVM's proxy settings apply) on a background
 * thread and calls the listener on the main thread. Only the calls the app makes.
 */
package com.downloader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PRDownloader {

    /* Downloads run on these threads, a few at a time */
    static final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Nothing to set up: each request opens its own connection, and the stand-in keeps no
     * database of partial downloads to resume.
     */
    public static void initialize(Context context) {
    }

    /**
     * The config is ignored as well, whereas the library applies it.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
