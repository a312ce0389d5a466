// Stand-in for the ad SDK's ad service: loadAd hands back a blank app-open ad through the load callback.
package adinternal;

import android.os.RemoteException;

public class AdService {
    private final AdFactory adFactory;
    private AdCallbackWrapper loadCallback;

    AdService(AdFactory adFactory) {
        this.adFactory = adFactory;
    }

    public void setAppOpenOptions(AppOpenOptions options) throws RemoteException {
    }

    public void setLoadCallback(AdCallbackWrapper callback) throws RemoteException {
        loadCallback = callback;
    }

    public void loadAd(AdConfig request) throws RemoteException {
        if (loadCallback != null) loadCallback.callback.onAdLoaded(adFactory.newAd());
    }
}
