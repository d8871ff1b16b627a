/*
 * Holds one download's URL, file name and folder, set once at construction, plus progress counters
 * written by another thread. The counters are volatile, so readers on the main thread see recent
 * values without locking.
 */
package app.downloader.core.download;

import java.io.File;

/**
 * Live state of one unfinished download; the worker thread updates the counters.
 */
public class DownloadInfo {

    public String url;
    public String name;
    public File dir;
    /**
     * DownloadManager fills this from percent(): 0 while the length is unknown, 100 for an empty
     * file.
     */
    public volatile int progress;
    public volatile long finished;
    /**
     * Total bytes, -1 while unknown.
     */
    public volatile long length = -1;

    public DownloadInfo(String url, String name, File dir) {
        this.url = url;
        this.name = name;
        this.dir = dir;
    }

    public String getUrl() {
        return url;
    }

    public int getProgress() {
        return progress;
    }

    public long getFinished() {
        return finished;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public File getDir() {
        return dir;
    }
}
