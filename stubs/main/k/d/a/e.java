// Stand-in for the runtime-permission library the app reaches as k.d.a, written from the app's
// calls: asks Android for the permissions not yet granted.
package k.d.a;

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

public class e {

    public static final AtomicInteger nextKey = new AtomicInteger();

    public static b c(Context context) {
        return new b(context);
    }

    public static class b extends k.d.a.a {

        public final Context context;

        public b(Context context) {
            this.context = context;
        }

        /**
         * Missing permissions are requested from an activity (the listener hears back when the
         * result arrives); from any other context they are reported as denied at once.
         */
        @Override
        public void b() {
            final List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                if (listener != null) {
                    listener.a();
                }
                return;
            }
            if (!(context instanceof ComponentActivity)) {
                if (listener != null) {
                    listener.a(missing);
                }
                return;
            }

            final k.d.a.b resultListener = listener;
            final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
            launcher.add(((ComponentActivity) context).getActivityResultRegistry().register(
                    "k.d.a.e#" + nextKey.getAndIncrement(),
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
                            resultListener.a();
                        } else {
                            resultListener.a(denied);
                        }
                    }));
            launcher.get(0).launch(missing.toArray(new String[0]));
        }
    }
}
