/*
 * Static helpers that format byte counts for display and check for an active, connected network.
 */
package app.glide;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class AppUtils {

    /**
     * Sizes as "done/total" in B, KB, MB or GB, e.g. "1.2 MB/3 MB".
     */
    public static String formatSizes(long done, long total) {
        return formatSize(done) + "/" + formatSize(total);
    }

    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        // Negative sizes such as an unknown length of -1 are clamped, so they show as "0 B".
        double value = Math.max(size, 0);
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB. For example, 1536 gives
        // "1.5 KB", and 3 TB stays "3072 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.#").format(value) + " " + units[unit];
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
