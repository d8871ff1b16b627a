// Stand-in for the app's ad library (app.ads), written from the app's calls. The ad network is not
// rebuilt: no ad is ever loaded or shown.
package app.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdManager {

    public interface AdCallback {
        void onAdDone();
    }

    public interface NativeAdListener {
        void onAdClosed();

        void onAdFailed();
    }

    public static NativeAdManager instance;

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    public void init(Context context) {
    }

    /**
     * Shows no ad; the callback runs at once.
     */
    public void showAd(AdCallback callback) {
        if (callback != null) {
            callback.onAdDone();
        }
    }

    /**
     * Leaves the frame empty.
     */
    public static void loadNativeAd(Context context, FrameLayout frameLayout) {
    }

    /**
     * Leaves the frame empty and reports the load as failed.
     */
    public void loadNativeAdWithListener(Context context, FrameLayout frameLayout, NativeAdListener listener) {
        if (listener != null) {
            listener.onAdFailed();
        }
    }
}
