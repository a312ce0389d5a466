package app.tunnel.core;

import ads.AdsUtil;

// The tunnel's running traffic totals.
public class TrafficStats {
    public static TrafficStats instance;
    public final TrafficCounter counter = new TrafficCounter();

    public static synchronized TrafficStats getInstance() {
        if (instance == null) {
            instance = new TrafficStats();
        }
        return instance;
    }

    public static class TrafficCounter {
        public long rxTotal;
        public long txTotal;

        public synchronized void addRx(long bytes) {
            rxTotal += bytes;
        }

        public synchronized void addTx(long bytes) {
            txTotal += bytes;
        }

        public String humanReadable(long bytes, boolean perSecond) {
            return AdsUtil.formatByteSize(bytes) + (perSecond ? "/s" : "");
        }
    }
}
