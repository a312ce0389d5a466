// Stand-in for the ad SDK's ad factory: makes blank app-open ads, no network.
package adinternal;

import appopen.AppOpenAd;

public class AdFactory {
    public AppOpenAd newAd() {
        return new AppOpenAd();
    }
}
