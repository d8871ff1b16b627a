/*
 * Turns download events for one DownloadItem into status and progress changes on that item, a
 * system notification keyed by the item's URL hash, and a DownloadItemHolder posted on the
 * EventBus. onConnecting must run first. It creates the channel builder on API 26 and up, or the
 * legacy builder below that. Every later callback touches only a builder that is non-null, so
 * earlier events change the item but show nothing. Progress posts are throttled to one per 500 ms.
 * On completion it refreshes the DownloadTracker, updates badge counters once per notifier and
 * asks the media scanner to index the guessed output file.
 */
package app.downloader.core.callback;

import android.app.Notification;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.sydetor.instadownload.R;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.util.Locale;

import app.downloader.core.download.DownloadError;
import app.downloader.core.download.DownloadListener;
import app.downloader.core.download.DownloadTracker;
import app.downloader.core.helper.notification.NotificationHelper;
import app.downloader.core.model.DownloadItem;
import app.downloader.core.model.DownloadItemHolder;
import app.glide.AppUtils;
import app.downloader.core.util.PathUtils;
import app.glide.PrefsUtil;

public class DownloadNotifier implements DownloadListener {

    /**
     * Time of the last throttled progress post; zero until the first onProgress call seeds it.
     */
    public long lastUpdateTime;
    public Context context;
    public NotificationManagerCompat notificationManager;
    public org.greenrobot.eventbus.EventBus eventBus;
    /**
     * Set by onConnecting only below API 26, while channelBuilder is set only from API 26, so at
     * most one of the two is non-null.
     */
    public Notification.Builder legacyBuilder;
    public Notification.Builder channelBuilder;
    public NotificationHelper notificationProvider;
    public DownloadItem downloadItem;
    /**
     * Stays zero until the first completion, so the toast and badge changes happen at most once
     * per notifier.
     */
    public int completedCount;

    public DownloadNotifier(DownloadItem downloadItem, NotificationManagerCompat notificationManager,
                            NotificationHelper notificationProvider,
                            Context context, org.greenrobot.eventbus.EventBus eventBus, String path) {
        this.downloadItem = downloadItem;
        this.notificationManager = notificationManager;
        this.notificationProvider = notificationProvider;
        this.eventBus = eventBus;
        this.context = context;
    }

    @Override
    public void onConnected(long size, boolean isSizeUnknown) {
        // No event is posted here, so bus subscribers see the new size only with the next posted
        // update.
        downloadItem.setSize(size);

        // update legacy notification
        if (legacyBuilder != null) {
            legacyBuilder.setContentTitle(context.getString(R.string.download_connected));
            // The URL hash serves as the notification id, so each later notify replaces this
            // notification in place, and cancel removes it.
            notificationManager.notify(downloadItem.getUrl().hashCode(), legacyBuilder.build());
        }

        // update notification for api >= 26
        if (channelBuilder != null) {
            channelBuilder.setContentTitle(context.getString(R.string.download_connected));
            notificationProvider.getNotificationManager()
                    .notify(downloadItem.getUrl().hashCode(), channelBuilder.build());
        }

    }

    @Override
    public void onPaused() {
        // update legacy notification
        if (legacyBuilder != null) {
            legacyBuilder.setContentTitle(context.getString(R.string.download_paused));
            notificationManager.notify(downloadItem.getUrl().hashCode(), legacyBuilder.build());
        }

        // update notification for api >= 26
        if (channelBuilder != null) {
            channelBuilder.setContentTitle(context.getString(R.string.download_paused));
            notificationProvider.getNotificationManager()
                    .notify(downloadItem.getUrl().hashCode(), channelBuilder.build());
        }

        // The item is marked paused only after the notification is updated, then published.
        downloadItem.setStatus(4);

        postItemUpdate(downloadItem);
    }

    @Override
    public void onConnecting() {
        // Status 1 is published before any notification exists.
        downloadItem.setStatus(1);
        postItemUpdate(downloadItem);

        // Builders for API 26 and up come from NotificationHelper; older devices build a plain
        // Notification.Builder with icon and URL text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelBuilder = notificationProvider
                    .createBuilder(context.getString(R.string.download_connecting), downloadItem.getUrl());
            // An indeterminate bar, because nothing is known about progress yet.
            channelBuilder.setProgress(100, 0, true);
            notificationProvider.getNotificationManager().notify(downloadItem.getUrl().hashCode(), channelBuilder.build());
        } else {
            legacyBuilder = new Notification.Builder(context);
            legacyBuilder.setContentTitle(context.getString(R.string.download_connecting));
            legacyBuilder.setSmallIcon(R.drawable.ic_downloads);
            legacyBuilder.setProgress(100, 0, true);
            legacyBuilder.setContentText(downloadItem.getUrl());

            notificationManager.notify(downloadItem.getUrl().hashCode(), legacyBuilder.build());
        }

    }

    @Override
    public void onCompleted() {
        // The tracker is refreshed before its count is read below for the badge.
        DownloadTracker tracker = DownloadTracker.getInstance();
        tracker.update(context);
        downloadItem.setStatus(6);
        downloadItem.setProgress(100);
        // update legacy notification
        if (legacyBuilder != null) {
            // A zero max with indeterminate false removes the progress bar from the finished
            // notification.
            legacyBuilder.setProgress(0, 0, false);
            legacyBuilder.setContentTitle(context.getString(R.string.download_completed));
            notificationManager.notify(downloadItem.getUrl().hashCode(), legacyBuilder.build());
        }

        // update notification for api >= 26
        if (channelBuilder != null) {
            channelBuilder.setProgress(0, 0, false);
            channelBuilder.setContentTitle(context.getString(R.string.download_completed));
            notificationProvider.getNotificationManager()
                    .notify(downloadItem.getUrl().hashCode(), channelBuilder.build());
            notificationManager.cancelAll();
        }
        postItemUpdate(downloadItem);
        // The output path is rebuilt from the download folder plus the name guessed from the URL,
        // the same guess DownloadItem makes for its name.
        File outputFile = new File(PathUtils.getDownloadPath(context.getApplicationContext()));
        String filename = URLUtil
                .guessFileName(downloadItem.getUrl(), null, null);

        // Only the first completion on this notifier shows the toast and adjusts the badges.
        if (completedCount == 0) {
            // Takes the last path segment as the folder name. For example, "/a/b/Videos" gives
            // "Videos". With no '/', the index is -1 and the whole path is used.
            int index = PathUtils.getDownloadPath(context)
                    .lastIndexOf("/");
            String nameFolder = PathUtils.getDownloadPath(context)
                    .substring(index + 1, PathUtils.getDownloadPath(context)
                            .length());
            Toast.makeText(context.getApplicationContext(),
                    context.getString(R.string.downloaded_success) + ":" + nameFolder,
                    Toast.LENGTH_SHORT)
                    .show();

            int count = tracker.getCount();

            // One less than the tracker count, clamped at zero. A count of 3 stores 2, and a count
            // of 0 stores 0.
            int badge = count - 1;
            PrefsUtil.setInt("badge_value", badge < 0 ? 0 : badge);
            // The video badge grows by one from its stored value on each counted completion.
            PrefsUtil.setInt("badge_value_video", PrefsUtil.getInt("badge_value_video") + 1);
            completedCount++;
        }

        //force media store to reindex folder
        File file = new File(outputFile, filename);
        // Asks the media scanner to index the new file so it shows in media apps; the scan
        // callback does nothing.
        MediaScannerConnection
                .scanFile(context, new String[]{file.getAbsolutePath()}, null,
                        (path, uri) -> {
                        });

    }

    @Override
    public void onProgress(long downloadedSize, long size, int progress) {
        // The first call seeds the clock, so the first post comes only after more than 500 ms of
        // progress.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
        // Item fields are updated on every call, even when throttled, so the next post carries the
        // latest values.
        downloadItem.setStatus(3);
        downloadItem.setProgress(progress);
        downloadItem.setDownloadPerSize(AppUtils
                .formatSizes(downloadedSize, size));
        downloadItem.setSize(size);

        long now = System.currentTimeMillis();
        // Strictly more than 500 ms must pass. With calls at 0, 300 and 600 ms, only the call at
        // 600 posts.
        if (now - lastUpdateTime > 500) {
            postItemUpdate(downloadItem);
            lastUpdateTime = now;

            // update legacy notification
            if (legacyBuilder != null) {
                legacyBuilder.setProgress(100, progress, false);
                // Builds a title like "45%, " followed by the formatted sizes; Locale.ENGLISH
                // keeps the digits stable across device locales.
                legacyBuilder.setContentTitle(String.format(Locale.ENGLISH, "%d%%, %s",
                        downloadItem.getProgress(), downloadItem.getDownloadPerSize()));
                notificationManager.notify(downloadItem.getUrl().hashCode(), legacyBuilder.build());
            }

            // update notification for api >= 26
            if (channelBuilder != null) {
                channelBuilder.setProgress(100, progress, false);
                channelBuilder.setContentTitle(String.format(Locale.ENGLISH, "%d%%, %s",
                        downloadItem.getProgress(), downloadItem.getDownloadPerSize()));
                notificationProvider.getNotificationManager()
                        .notify(downloadItem.getUrl().hashCode(), channelBuilder.build());
            }
        }

    }

    @Override
    public void onCanceled() {
        // Each notification is removed through the manager that posted it.
        if (legacyBuilder != null) {
            notificationManager.cancel(downloadItem.getUrl().hashCode());
        }
        if (channelBuilder != null) {
            notificationProvider.getNotificationManager().cancel(downloadItem.getUrl().hashCode());
        }

        // Progress, size text and status are reset before publishing, so the list shows the item
        // as not downloading.
        downloadItem.setProgress(0);
        downloadItem.setDownloadPerSize("");
        downloadItem.setStatus(0);
        postItemUpdate(downloadItem);
    }

    /**
     * Nothing happens on start; visible state begins with onConnecting.
     */
    @Override
    public void onStarted() {

    }

    @Override
    public void onFailed(DownloadError error) {
        // The toast shows on every failure, whether or not a notification exists.
        Toast.makeText(context, context.getString(R.string.download_failed),
                Toast.LENGTH_SHORT)
                .show();

        // update legacy notification
        if (legacyBuilder != null) {
            legacyBuilder.setContentTitle(context.getString(R.string.download_failed));
            notificationManager.notify(downloadItem.getUrl().hashCode(), legacyBuilder.build());
        }

        // update notification for api >= 26
        if (channelBuilder != null) {
            channelBuilder.setContentTitle(context.getString(R.string.download_failed));
            notificationProvider.getNotificationManager()
                    .notify(downloadItem.getUrl().hashCode(), channelBuilder.build());
        }

        downloadItem.setStatus(5);

        postItemUpdate(downloadItem);
    }

    // publishes the item's current state on the event bus
    public final void postItemUpdate(DownloadItem downloadItem) {
        // The holder keeps a reference to this same DownloadItem, so subscribers see an object
        // this notifier keeps mutating.
        eventBus.post(new DownloadItemHolder(downloadItem));
    }
}
