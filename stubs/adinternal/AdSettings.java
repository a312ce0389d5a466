// Stand-in for the ad SDK's request settings.
package adinternal;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    public final List<String> testDeviceIds = new ArrayList<>();
}
