// Stand-in for the ad SDK's request configuration.
package adinternal;

public class AdConfig {
    public final AdSettings settings;

    public AdConfig(AdSettings settings) {
        this.settings = settings;
    }
}
