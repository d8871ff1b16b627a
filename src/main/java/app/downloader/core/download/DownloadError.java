/*
 * Checked exception for download failures, carrying a message and optionally the underlying cause.
 */
package app.downloader.core.download;

public class DownloadError extends Exception {

    public DownloadError(String message) {
        super(message);
    }

    public DownloadError(String message, Throwable cause) {
        super(message, cause);
    }
}
