package app.downloader.core.download;

import android.content.Context;

import app.downloader.DownloadManager;

/**
 * Remembers how many downloads were still running at the last update.
 */
public class DownloadTracker {

    public static final DownloadTracker INSTANCE = new DownloadTracker();

    public volatile int count;

    public static DownloadTracker getInstance() {
        return INSTANCE;
    }

    public void update(Context context) {
        count = DownloadManager.getInstance().getActiveCount();
    }

    public int getCount() {
        return count;
    }
}
