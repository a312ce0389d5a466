package core;

import adapi.AdError;
import appopen.FullScreenContentCallback;
import com.belnono.tunnel.utils.AppOpenManager;

/** Follows an app-open ad shown on return to the app: flags it showing, and once it is gone loads the next. */
public class ForegroundAdCallback extends FullScreenContentCallback {
    private final AppOpenManager manager;

    public ForegroundAdCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        next();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        next();
    }

    private void next() {
        manager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        manager.loadAd();
    }
}
