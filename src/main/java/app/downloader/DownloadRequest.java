/*
 * Holds a download's title, URL and destination folder, filled through the nested Builder. build
 * copies the builder's current values into a new request, so reusing a builder afterwards leaves
 * earlier requests unchanged.
 */
package app.downloader;

import java.io.File;

/**
 * What to download and where: the file is saved as {@code new File(destination, title)}.
 */
public class DownloadRequest {

    public String title;
    public String url;
    public File destination;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public File getDestination() {
        return destination;
    }

    public static class Builder {

        public String title;
        public String url;
        public File destination;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDestination(File destination) {
            this.destination = destination;
            return this;
        }

        /**
         * Nothing is validated here; any field left unset stays null in the request.
         */
        public DownloadRequest build() {
            DownloadRequest request = new DownloadRequest();
            request.title = title;
            request.url = url;
            request.destination = destination;
            return request;
        }
    }
}
