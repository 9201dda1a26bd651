/*
 * Stand-in for PRDownloader's PRDownloaderConfig: not served by any registry here. The database
 * (resume) setting is accepted; the stand-in downloader keeps no partial downloads to resume.
 */
package com.downloader;

public class PRDownloaderConfig {

    private PRDownloaderConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Only this setter; the library's builder also sets timeouts.
         */
        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
