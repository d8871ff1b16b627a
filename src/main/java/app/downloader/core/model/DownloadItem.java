/*
 * Mutable, serializable state of one download shown in the list: URL, file name, size, progress
 * percent, formatted size text, status code and folder. An item is built either from a URL, with
 * the name guessed from it, or from a stored DownloadInfo. DownloadNotifier changes these fields
 * as download events arrive.
 */
package app.downloader.core.model;

import android.webkit.URLUtil;

import java.io.Serializable;

import app.downloader.core.download.DownloadInfo;
import app.glide.AppUtils;

public class DownloadItem implements Serializable {

    public int progress;
    public String downloadPerSize;
    public int status;
    public String name;
    public long size;
    public String url;
    public String dir;

    public DownloadItem(String url) {
        this.url = url;
        // The name is guessed from the URL alone, with no content disposition or MIME type.
        this.name = URLUtil.guessFileName(getUrl(), null, null);
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || DownloadItem.class != o.getClass()) {
            return false;
        }

        DownloadItem that = (DownloadItem) o;

        // Compares url, progress, status, size and name but not downloadPerSize or dir. The
        // receiver's url must be non-null. Because progress and status are included, two items for
        // one URL stop being equal as a download advances.
        return url.equals(that.url) && progress == that.progress && status == that.status
                && size == that.size && (name != null ? name.equals(that.name)
                : that.name == null);
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals, so equal items hash alike; the hash changes whenever
        // progress, status or size change.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + progress;
        result = 31 * result + status;
        // Folds the 64-bit size into an int by XOR of its high and low halves.
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Restored items start in status 4, the code DownloadNotifier sets on pause. dir is filled
     * only when the info has a directory and stays null otherwise.
     */
    public DownloadItem(DownloadInfo info) {
        this.setUrl(info.getUrl());
        this.setProgress(info.getProgress());
        this.setDownloadPerSize(AppUtils.formatSizes(info.getFinished(), info.getLength()));
        this.status = 4;
        this.size = info.getLength();
        this.name = info.getName();
        if (info.getDir() != null) {
            this.dir = info.getDir().getAbsolutePath();
        }
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
