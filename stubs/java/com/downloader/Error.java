/*
 * Stand-in for PRDownloader's Error: not served by any registry here. Passed to
 * OnDownloadListener.onError when a request fails or answers with a non-2xx status; the app reads
 * nothing from it.
 */
package com.downloader;

public class Error {

    /**
     * Carries no details, unlike the library's Error.
     */
    Error() {
    }
}
