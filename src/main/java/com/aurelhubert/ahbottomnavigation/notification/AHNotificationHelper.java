/*
 * Picks a badge's background colour and count from a notification, treating zero as unset and
 * returning the caller's default instead.
 */
package com.aurelhubert.ahbottomnavigation.notification;

public final class AHNotificationHelper {

    public static int getBackgroundColor(AHNotification notification, int defaultBackgroundColor) {
        final int backgroundColor = notification.getBackgroundColor();
        if (backgroundColor != 0) {
            return backgroundColor;
        }
        return defaultBackgroundColor;
    }

    public static int getCount(AHNotification notification, int defaultCount) {
        final int count = notification.getCount();
        // A zero count can't be kept: with count 0 and defaultCount 5 the result is 5.
        if (count != 0) {
            return count;
        }
        return defaultCount;
    }
}
