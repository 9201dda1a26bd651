/*
 * Stand-in for PRDownloader's OnDownloadListener: not served by any registry here. Called on the
 * main thread when a download ends.
 */
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
