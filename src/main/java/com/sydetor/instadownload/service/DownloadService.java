/*
 * Started service that runs download commands. The static send helpers each build an explicit
 * Intent carrying an action string and a DownloadItem under one extra key, then start this
 * service. onStartCommand reads both back and routes the command to start, pause or cancel one
 * item, or to pause or cancel all. Each command goes to the shared DownloadManager keyed by the
 * item's URL, and start and cancel also store the manager's active count under 'badge_value'.
 * Dagger injects the EventBus in onCreate, and the EventBus is passed, with the notification
 * objects, to each DownloadNotifier.
 */
package com.sydetor.instadownload.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.URLUtil;

import com.sydetor.instadownload.AppController;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;

import app.downloader.core.callback.DownloadNotifier;
import app.downloader.core.model.DownloadItem;
import app.downloader.DownloadManager;
import app.downloader.DownloadRequest;
import app.downloader.core.util.PathUtils;
import app.glide.PrefsUtil;
import app.downloader.core.helper.notification.NotificationHelper;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class DownloadService extends Service {

    public DownloadItem downloadItem;
    public DownloadManager downloadManager;
    public CompositeSubscription subscriptions = new CompositeSubscription();
    @Inject
    public EventBus eventBus;
    public NotificationHelper notificationHelper;
    public NotificationManagerCompat notificationManager;

    /**
     * The three send helpers differ only in their action. Each puts the item under
     * 'extra_download_into', and onStartCommand reads it back with getSerializableExtra.
     */
    public static void sendCancel(Context context, DownloadItem downloadItem) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.sydetor.instadownload:action_cancel");
        intent.putExtra("extra_download_into", downloadItem);
        context.startService(intent);
    }

    public static void sendPause(Context context, DownloadItem downloadItem) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.sydetor.instadownload:action_pause");
        intent.putExtra("extra_download_into", downloadItem);
        context.startService(intent);
    }

    public static void sendDownload(Context context, DownloadItem downloadItem) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.sydetor.instadownload:action_download");
        intent.putExtra("extra_download_into", downloadItem);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppController.getInstance().getComponent().inject(this);
        downloadManager = DownloadManager.getInstance();
        downloadManager.init(getApplicationContext());
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // NotificationHelper is only created on Android 8.0 (API 26) and above. On older versions,
        // null is passed on to each DownloadNotifier.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationHelper = new NotificationHelper(this);
        }
    }

    @Override
    public void onDestroy() {
        // Every download is paused, not cancelled, before the subscriptions are dropped and the
        // service is destroyed.
        pauseAll();
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this START_STICKY service after killing it
        // with no pending starts, so that case does nothing.
        if (intent != null) {
            String action = intent.getAction();
            // downloadItem is overwritten on every command. pause_all and cancel_all ignore it,
            // and an unknown action falls through with no effect.
            downloadItem = (DownloadItem) intent.getSerializableExtra("extra_download_into");
            switch (action) {
                case "com.sydetor.instadownload:action_download":
                    startDownload(downloadItem);
                    break;

                case "com.sydetor.instadownload:action_pause":
                    pauseDownload(downloadItem);
                    break;

                case "com.sydetor.instadownload:action_cancel":
                    cancelDownload(downloadItem);
                    break;

                case "com.sydetor.instadownload:action_pause_all":
                    pauseAll();
                    break;

                case "com.sydetor.instadownload:action_cancel_all":
                    cancelAll();
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void cancelDownload(DownloadItem downloadItem) {
        downloadManager.cancel(downloadItem.getUrl());
        // Cancel refreshes the badge count, but pause does not.
        PrefsUtil.setInt("badge_value", downloadManager.getActiveCount());
    }

    public final void startDownload(DownloadItem downloadItem) {
        // The file name is guessed from the URL alone, with no Content-Disposition or MIME type,
        // so a URL ending in '/video.mp4' gives 'video.mp4'. The item records its directory and
        // name before it is queued.
        File downloadDir = new File(PathUtils.getDownloadPath(getApplicationContext()));
        String fileName = URLUtil.guessFileName(downloadItem.getUrl(), null, null);

        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.setTitle(fileName);
        builder.setUrl(downloadItem.getUrl());
        builder.setDestination(downloadDir);
        DownloadRequest request = builder.build();
        downloadItem.setDir(downloadDir.getAbsolutePath());
        downloadItem.setName(fileName);
        // This is the full target path handed to the notifier, joined with '/' as in '<download
        // dir>/video.mp4'.
        String path = downloadDir.getAbsolutePath() + "/" + fileName;

        downloadManager.enqueue(request, downloadItem.getUrl(), new DownloadNotifier(downloadItem, notificationManager, notificationHelper, getApplicationContext(), eventBus, path));
        PrefsUtil.setInt("badge_value", downloadManager.getActiveCount());
    }

    public final void pauseDownload(DownloadItem downloadItem) {
        downloadManager.pause(downloadItem.getUrl());
    }

    public final void cancelAll() {
        downloadManager.cancelAll();
    }

    public final void pauseAll() {
        downloadManager.pauseAll();
    }
}
