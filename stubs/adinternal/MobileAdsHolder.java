// Stand-in for the ad SDK's holder of its initialised state (set by wire.SdkInitializer).
package adinternal;

public class MobileAdsHolder {
    public static final MobileAdsHolder instance = new MobileAdsHolder();
    public AdFactory adFactory;
}
