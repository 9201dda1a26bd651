/*
 * Stand-in for PRDownloader's download request: not served by any registry here. start() fetches
 * the URL over HttpURLConnection on a background thread, writes it to dirPath/fileName and calls
 * the listener on the main thread: onDownloadComplete after a 2xx answer was written, onError for
 * any other answer or a failure (a partly written file is removed).
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * The library's start returns an int download id, while this one returns nothing. onError gets
     * an Error that carries no detail of the failure.
     */
    public void start(OnDownloadListener listener) {
        PRDownloader.executor.execute(() -> {
            boolean done = download();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (done)
                    listener.onDownloadComplete();
                else
                    listener.onError(new Error());
            });
        });
    }

    private boolean download() {
        File file = new File(dirPath, fileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                return false;
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            } catch (IOException e) {
                file.delete();
                return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
