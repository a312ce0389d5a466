// Stand-in for the ad SDK's holder of its RTB adapter map and that map's error context.
package app;

import wire.ErrorContext;

public class Holder {
    public static final Holder adapterMap = new Holder();

    public final ErrorContext context = new ErrorContext("RtbAdapterMap", "adapterMap");
}
