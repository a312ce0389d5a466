// Stand-in for the ad SDK's initializer: sets the ad factory that loading an ad needs; no network.
package wire;

import android.content.Context;

import adinternal.AdFactory;
import adinternal.MobileAdsHolder;

public class SdkInitializer {
    private static final SdkInitializer instance = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return instance;
    }

    public void initialize(Context context, String appId, Runnable onDone) {
        MobileAdsHolder.instance.adFactory = new AdFactory();
        if (onDone != null) onDone.run();
    }
}
