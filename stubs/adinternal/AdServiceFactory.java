// Stand-in for the ad SDK's ad service factory.
package adinternal;

import android.content.Context;

public class AdServiceFactory {
    private final AdFactory adFactory;

    public AdServiceFactory(AdFactory adFactory, Context context, AdSizeSpec size, String adUnitId, AdapterFactory adapters) {
        this.adFactory = adFactory;
    }

    public AdService create(Context context, boolean remote) {
        return new AdService(adFactory);
    }
}
