// Stand-in for the ad SDK's ad size.
package adinternal;

public class AdSizeSpec {
    public static AdSizeSpec forAppOpen() {
        return new AdSizeSpec();
    }
}
