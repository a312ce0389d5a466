// Stand-in for the VPN engine: connecting stages to CONNECTED, the app's byte counts each second, DISCONNECTED.
package vpnengine;

import android.net.TrafficStats;
import android.os.Process;

import java.util.function.Consumer;

import vpn.ConnectionStatus;
import vpn.VpnStatus;

/**
 * Byte counts come from TrafficStats for the whole app, not from a tunnel, since this stub opens
 * none; stop() ends the loop, then DISCONNECTED is reported.
 */
public class VpnEngine implements Runnable {
    public final String server;
    public final Consumer<ConnectionStatus> onStatus;
    public final Thread thread = new Thread(this);
    public volatile boolean running = true;

    public VpnEngine(String server, Consumer<ConnectionStatus> onStatus) {
        this.server = server;
        this.onStatus = onStatus;
    }

    public void start() {
        thread.start();
    }

    public void stop() throws InterruptedException {
        running = false;
        thread.interrupt();
        thread.join();
    }

    @Override
    public void run() {
        ConnectionStatus[] all = ConnectionStatus.values();
        for (int i = 1; i < all.length - 1; i++) report(all[i]);
        report(ConnectionStatus.CONNECTED);
        int uid = Process.myUid();
        while (running) {
            VpnStatus.updateByteCount(TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        report(ConnectionStatus.DISCONNECTED);
    }

    public void report(ConnectionStatus status) {
        VpnStatus.updateStatus(status);
        onStatus.accept(status);
    }
}
