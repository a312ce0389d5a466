// Stand-in for the ad SDK's app-open options.
package adinternal;

public class AppOpenOptions {
    public final int orientation;

    public AppOpenOptions(int orientation) {
        this.orientation = orientation;
    }
}
