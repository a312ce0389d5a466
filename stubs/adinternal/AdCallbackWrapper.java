// Stand-in for the ad SDK's wrapper of an app-open load callback.
package adinternal;

import appopen.AppOpenAd;

public class AdCallbackWrapper {
    public final AppOpenAd.LoadCallback callback;

    public AdCallbackWrapper(AppOpenAd.LoadCallback callback, String adUnitId) {
        this.callback = callback;
    }
}
