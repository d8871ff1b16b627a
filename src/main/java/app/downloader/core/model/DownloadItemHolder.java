/*
 * Event wrapper carrying a DownloadItem reference for posting on the event bus.
 */
package app.downloader.core.model;

public class DownloadItemHolder {

    public DownloadItem mDownloadItem;

    public DownloadItemHolder(DownloadItem mDownloadItem) {
        this.mDownloadItem = mDownloadItem;
    }
}
