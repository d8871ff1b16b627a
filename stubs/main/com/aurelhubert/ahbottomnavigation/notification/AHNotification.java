// Stand-in for the AHBottomNavigation library (com.aurelhubert:ahbottomnavigation), written from the
// app's calls: a tab badge's count and background colour.
package com.aurelhubert.ahbottomnavigation.notification;

public class AHNotification {

    public final int count;
    public final int backgroundColor;

    /**
     * A zero count or colour means unset.
     */
    public AHNotification(int count, int backgroundColor) {
        this.count = count;
        this.backgroundColor = backgroundColor;
    }

    /**
     * The badge background colour; 0 when unset.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The badge count; 0 when unset.
     */
    public int getCount() {
        return count;
    }
}
