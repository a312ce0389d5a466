package com.belnono.tunnel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import com.belnono.shawonfastnetudp.R;
import com.belnono.tunnel.activities.OpenVPNClient;

import text.StringDecoder;

import vpn.BaseVpnService;
import vpn.ConnectionStatus;
import vpn.VpnStatus;

import traffic.TrafficCounter;

import ads.AdsUtil;

import core.TrafficHistory;
import app.tunnel.core.VpnServiceHolder;

import java.util.List;

public class VPNService extends BaseVpnService {

    public static final String NOTIFICATION_CHANNEL_ID = StringDecoder.decode("", "");

    public static long lastUpdateTime = 0;
    public Thread statsThread;
    public static boolean isConnected = false;
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start a new thread for polling stats
        statsThread = new Thread(new StatsPoller(startId));
        statsThread.start();
        // Start traffic history.
        if (!TrafficHistory.historyEnabled) TrafficHistory.initHistory();

        VpnServiceHolder.protector = new VpnServiceHolder.VpnProtector() {};
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_CHANNEL_ID);
    }

    @Override
    public void onServiceStarted() {
        VpnStatus.addListener(trafficListener);
    }

    @Override
    public void onServiceStopped() {
        notificationManager.cancelAll();
        notificationBuilder = null;
        synchronized (VpnStatus.class) {
            VpnStatus.statusListeners.remove(trafficListener);
        }
    }

    @Override
    public void updateNotification(ConnectionStatus status, Intent intent) {
        if (notificationBuilder != null) {
            notificationBuilder.setContentText(getStatusText(status));
            lastUpdateTime = SystemClock.elapsedRealtime();
        } else {
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getStatusText(status))
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setLocalOnly(true)
                    .setCategory(StringDecoder.decode("", ""))
                    .setUsesChronometer(true); // Show timer.

            Intent onClickIntent = new Intent(this, OpenVPNClient.class);
            onClickIntent.addCategory(StringDecoder.decode("", ""));
            onClickIntent.setAction(StringDecoder.decode("", ""));
            onClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_CANCEL_CURRENT;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, onClickIntent, flags);
            notificationBuilder.setContentIntent(pendingIntent);

            // Android 8.0+ requires the notification to have a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        this.getClass().getName(), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }
        }
        startForeground(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());
    }

    public final String getStatusText(ConnectionStatus status) {
        int textId;
        if (status != ConnectionStatus.CONNECTED) {
            textId = status != ConnectionStatus.DISCONNECTED ? R.string.connecting : R.string.disconnected;
            isConnected = false;
        } else {
            textId = R.string.connected;
            isConnected = true;    // Assign during Connected State
        }
        return getString(textId);
    }

    public VpnStatus.StatusListener trafficListener = new VpnStatus.StatusListener() {
        @Override
        public void onStatsUpdated(long in, long out, long diffIn, long diffOut) {
            if (notificationBuilder != null && VpnStatus.isRunning() && isConnected) {
                notificationBuilder.setContentText(String.format(StringDecoder.decode("", ""),
                        AdsUtil.formatByteSize(out),
                        AdsUtil.formatByteSize(in)));
                notificationManager.notify(StringDecoder.decode("", "").hashCode(), notificationBuilder.build());
            }
        }
    };

    public class StatsPoller implements Runnable {
        public StatsPoller(int startId) {}

        @Override
        public void run() {
            synchronized (this) {
                while (statsThread.getName() != StringDecoder.decode("", "")) {
                    updateTrafficStats();
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void updateTrafficStats() {
        // Check the network status every time we update stats.
        String networkTypeName = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(StringDecoder.decode("", ""));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        int networkType = 0;
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = 1;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = 2;
            }
        }

        switch (networkType) {
            case 1:
                networkTypeName = StringDecoder.decode("", "");
                break;
            case 2:
                networkTypeName = StringDecoder.decode("", "");
                break;
            case 0:
                networkTypeName = StringDecoder.decode("", "");
                break;
        }

        // Get the current Traffic snapshot value from TrafficCounter.
        List<Long> snapshot = TrafficCounter.getSnapshot();
        Long txBytes = snapshot.get(0);
        Long rxBytes = snapshot.get(1);

        // Update histories.
        try {
            if (TrafficHistory.historyEnabled) {
                TrafficHistory.txHistory.remove(0);
                TrafficHistory.rxHistory.remove(0);
                TrafficHistory.txHistory.add(txBytes);
                TrafficHistory.rxHistory.add(rxBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (networkTypeName.equals(StringDecoder.decode("", "")))
            return;
        if (networkTypeName.equals(StringDecoder.decode("", "")))
            return;
    }
}
