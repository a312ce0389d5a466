package vpn;

import android.content.Intent;
import android.net.VpnService;

import app.tunnel.core.AppPreferences;
import lombok.SneakyThrows;
import vpnengine.VpnEngine;

// Runs the connection to the saved server on the VPN engine and hands each status change to the subclass.
public abstract class BaseVpnService extends VpnService {
    public VpnEngine engine;

    public abstract void onServiceStarted();

    public abstract void onServiceStopped();

    public abstract void updateNotification(ConnectionStatus status, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onServiceStarted();
        engine = new VpnEngine(new AppPreferences(this).getServer(),
                status -> updateNotification(status, intent));
        engine.start();
        return START_NOT_STICKY;
    }

    @SneakyThrows
    @Override
    public void onDestroy() {
        if (engine != null) engine.stop();
        onServiceStopped();
        super.onDestroy();
    }
}
