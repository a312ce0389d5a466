package traffic;

import android.net.TrafficStats;

import java.util.Arrays;
import java.util.List;

// The device's received and sent bytes since the previous snapshot.
public class TrafficSnapshot {
    public static long lastRx = -1;
    public static long lastTx = -1;

    // [received, sent]; zeros on the first call.
    public static synchronized List<Long> snapshot() {
        long rx = Math.max(0, TrafficStats.getTotalRxBytes());
        long tx = Math.max(0, TrafficStats.getTotalTxBytes());
        List<Long> result = lastRx < 0 ? Arrays.asList(0L, 0L) : Arrays.asList(rx - lastRx, tx - lastTx);
        lastRx = rx;
        lastTx = tx;
        return result;
    }
}
