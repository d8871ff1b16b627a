/*
 * Creates the download notification channel at low importance on Android O and later. It then
 * makes notification builders with a title, text and the download icon, attached to that channel
 * where channels exist and plain on older versions.
 */
package app.downloader.core.helper.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.sydetor.instadownload.R;

/**
 * Owns the download notification channel and makes builders on it.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "downloads";

    public Context context;
    public NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not duplicate it, so every helper
            // instance may run this.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification.Builder createBuilder(String title, String text) {
        // The constructor that takes a channel id only exists from API 26; older versions use the
        // context-only one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        return builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_downloads);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
