// Stand-in for the ad SDK's request converter: the configuration is the request.
package adinternal;

import android.content.Context;

public class RequestConverter {
    public static final RequestConverter instance = new RequestConverter();

    public AdConfig convert(Context context, AdConfig config) {
        return config;
    }
}
