/*
 * Background service that watches the system clipboard while it exists. The listener is registered
 * in onCreate and removed in onDestroy. On each clipboard change whose first item's text is an
 * Instagram URL, it brings up this app's launch activity.
 */
package com.sydetor.instadownload.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

public class InstaClipBoard extends Service {

    public ClipboardManager clipboardManager;

    // Opens the app when an Instagram link is copied to the clipboard
    public ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            if (primaryClip != null) {
                ClipData.Item item = primaryClip.getItemAt(0);
                CharSequence url = item.getText();

                if (url != null && url.toString().matches("https://www.instagram.com/(.*)")) {
                    // This is the launch intent for the app's own package. It is null when the
                    // package has no launcher activity, and that case is skipped.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                    if (launchIntent != null) {
                        try {
                            startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onDestroy() {
        clipboardManager.removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
