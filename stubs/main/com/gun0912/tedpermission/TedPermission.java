// Stand-in for the runtime-permission library TedPermission (gun0912.ted:tedpermission), written
// from the app's calls: asks Android for the permissions not yet granted.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TedPermission {

    public static final AtomicInteger nextKey = new AtomicInteger();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder extends PermissionBuilder {

        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Missing permissions are requested from an activity (the listener hears back when the
         * result arrives); from any other context they are reported as denied at once.
         */
        @Override
        public void check() {
            final List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            if (!(context instanceof ComponentActivity)) {
                if (listener != null) {
                    listener.onPermissionDenied(missing);
                }
                return;
            }

            final PermissionListener resultListener = listener;
            final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
            // TedPermission itself starts its own activity to ask, so it works from any context
            // and can show the denied message. This stub instead registers a one-time launcher on
            // the given activity under a fresh key and unregisters it when the answer arrives.
            launcher.add(((ComponentActivity) context).getActivityResultRegistry().register(
                    "TedPermission#" + nextKey.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        launcher.get(0).unregister();
                        List<String> denied = new ArrayList<>();
                        for (String permission : missing) {
                            if (!Boolean.TRUE.equals(result.get(permission))) {
                                denied.add(permission);
                            }
                        }
                        if (resultListener == null) {
                            return;
                        }
                        if (denied.isEmpty()) {
                            resultListener.onPermissionGranted();
                        } else {
                            resultListener.onPermissionDenied(denied);
                        }
                    }));
            launcher.get(0).launch(missing.toArray(new String[0]));
        }
    }
}
