// Stand-in for the app's ad library (app.ads), written from the app's calls. The ad network is not
// rebuilt: no ad is ever shown.
package app.ads;

import android.content.Context;

public class InterstitialAdManager {

    public interface AdCallback {
        void onAdDone();
    }

    public static InterstitialAdManager instance;

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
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
}
