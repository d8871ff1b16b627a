package k.a.a.i;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

public final class a {

    /**
     * A zero from the notification counts as unset, so the caller's default is returned instead.
     */
    public static int a(AHNotification notification, int defaultId) {
        final int id = notification.a();
        if (id != 0) {
            return id;
        }
        return defaultId;
    }

    public static int b(AHNotification notification, int defaultCount) {
        final int count = notification.c();
        if (count != 0) {
            return count;
        }
        return defaultCount;
    }
}
