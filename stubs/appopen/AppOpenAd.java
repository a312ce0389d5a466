// Stand-in for the ad SDK's app-open ad: a blank ad; show() reports it shown, then dismissed.
package appopen;

import android.app.Activity;

import adapi.AdError;

public class AppOpenAd {
    private FullScreenContentCallback callback;

    public abstract static class LoadCallback {
        public abstract void onAdLoaded(AppOpenAd ad);

        public abstract void onAdFailedToLoad(AdError error);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
