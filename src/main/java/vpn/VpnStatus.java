package vpn;

import java.util.ArrayList;
import java.util.List;

// What the VPN engine reports: the current status, and the byte counts, handed to the listeners.
public class VpnStatus {
    public static final List<StatusListener> statusListeners = new ArrayList<>();
    public static volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    public static long lastIn, lastOut;

    public interface StatusListener {
        void onStatsUpdated(long in, long out, long diffIn, long diffOut);
    }

    public static synchronized void addListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    // A connection is being set up or is up.
    public static boolean isRunning() {
        return status != ConnectionStatus.DISCONNECTED;
    }

    public static void updateStatus(ConnectionStatus newStatus) {
        status = newStatus;
    }

    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (StatusListener listener : statusListeners) {
            listener.onStatsUpdated(in, out, diffIn, diffOut);
        }
    }
}
