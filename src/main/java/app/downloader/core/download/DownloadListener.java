package app.downloader.core.download;

/**
 * Callbacks of one download, all delivered on the main thread in the order onStarted,
 * onConnecting, onConnected, onProgress..., then exactly one of onCompleted, onPaused, onCanceled
 * or onFailed.
 */
public interface DownloadListener {

    void onStarted();

    void onConnecting();

    /**
     * @param size total length in bytes, or -1 when the server does not tell it
     */
    void onConnected(long size, boolean isSizeUnknown);

    void onProgress(long downloadedSize, long size, int progress);

    void onCompleted();

    void onPaused();

    void onCanceled();

    void onFailed(DownloadError error);
}
