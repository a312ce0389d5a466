/*
 * Runs a VpnService that builds a tun interface, hands its packets to a PacketForwarder and a
 * local DnsProxy, and keeps a foreground notification showing traffic totals. onStartCommand
 * starts a watchdog thread that refreshes the notification about once a second. It then starts a
 * connect thread that resolves the server, fills the shared RouteTable, establishes the interface
 * and starts the proxy and the forwarder. stopTunnel interrupts these threads, closes the
 * interface and leaves the foreground, and onDestroy calls it. Traffic samples flow from
 * TrafficSnapshot into the shared TrafficStats counter and into the RateHistory sample lists.
 */
package com.belnono.tunnel.service;

import traffic.TrafficSnapshot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import com.belnono.shawonfastnetudp.R;
import com.belnono.tunnel.activities.OpenVPNClient;

import status.StatusLevel;
import status.StatusLog;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import app.tunnel.core.AppPreferences;
import core.RateHistory;
import app.tunnel.core.TrafficStats;

import service.DnsCallback;
import service.ServiceCallback;

import text.StringDecoder;

import tunnel.TunnelRunner;

import tunnel2.DnsProxy;
import tunnel2.NetUtils;
import tunnel2.NetUtils.AddressInfo;
import tunnel2.PacketForwarder;
import tunnel2.Route;
import tunnel2.RouteTable;
import tunnel2.RouteTable.RouteEntry;

public class UDPService extends VpnService {
    /**
     * Elapsed-realtime value set on each start command that has a non-null intent; it is static,
     * so it is shared by every instance of the service.
     */
    public static long startTime = 0;
    public Notification.Builder notificationBuilder;
    public static final String CHANNEL_ID = StringDecoder.decode("", "");
    /**
     * Counter taken from the TrafficStats singleton in onCreate; its totals are read while holding
     * the lock on this counter.
     */
    public TrafficStats.TrafficCounter trafficStats;

    public NotificationManager notificationManager;
    public TunnelRunner monitorThread;
    public AddressInfo vpnAddress;
    public PacketForwarder dataChannel;
    public DnsProxy dnsProxy;
    /**
     * The connect thread fills this table and clears it in its finally block, so it is empty
     * between connection attempts.
     */
    public RouteTable routes;
    public Thread watchdogThread;
    public Thread connectThread;
    public ParcelFileDescriptor tunInterface;



    /**
     * Returned by onBind; it declares no methods of its own.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Called by the watchdog about once a second. It takes the current sample (index 0 is rx,
     * index 1 is tx), adds it to the running totals and the rate history, then rewrites the
     * notification text with both totals in readable form. Any exception is caught and ignored, so
     * the watchdog loop keeps running.
     */
    public void refreshNotification() {
        try {

            List<Long> rates = TrafficSnapshot.snapshot();
            Long rxSample = rates.get(0);
            Long txSample = rates.get(1);

            trafficStats.addRx(rxSample);
            trafficStats.addTx(txSample);

            recordSample(rxSample, txSample);

            // Updates happen only after onStartCommand has built the builder and while StatusLog
            // reports that it is enabled; stopTunnel nulls the builder, which ends the updates.
            if(notificationBuilder != null && StatusLog.isEnabled()) {
                String format = StringDecoder.decode("", "");
                long rxTotal;
                // Each total is read under the counter's lock, so the long value is read whole
                // while other threads may be adding to it.
                synchronized (trafficStats) {
                    rxTotal = trafficStats.rxTotal;
                }
                String rxText = trafficStats.humanReadable(rxTotal, false);
                long txTotal;
                synchronized (trafficStats) {
                    txTotal = trafficStats.txTotal;
                }
                String txText = trafficStats.humanReadable(txTotal, false);
                notificationBuilder.setContentText(String.format(format, rxText, txText));

                // Uses the same id as startForeground, so this replaces the foreground
                // notification instead of posting a second one.
                notificationManager.notify( CHANNEL_ID.hashCode(), notificationBuilder.build() );
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
        TrafficStats stats = TrafficStats.getInstance();
        synchronized (stats) {
            // Holds a reference to the singleton's counter, taken while locking the singleton.
            this.trafficStats = stats.counter;
        }

        this.routes = new RouteTable();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Check if service is restarted
        if ( intent == null ) {
            return START_STICKY;
        }

        StatusLog.show(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                R.string.app_name, StatusLevel.CONNECTING);

        startTime = SystemClock.elapsedRealtime();

        // The watchdog is started before the tunnel exists; refreshNotification tolerates failures
        // until data arrives.
        watchdogThread = new Thread( new ThreadMonitor( startId ) );
        watchdogThread.start();

        // RateHistory is initialised once per process, before recordSample starts shifting its
        // lists.
        if (!RateHistory.ready) RateHistory.initialize();

        notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(StringDecoder.decode("", ""))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setLocalOnly(true)
                .setCategory(StringDecoder.decode("", ""))
                .setUsesChronometer(true);

        // Create the pending intent
        Intent clickIntent = new Intent(this, OpenVPNClient.class);
        clickIntent.addCategory(StringDecoder.decode("", ""));
        clickIntent.setAction(StringDecoder.decode("", ""));
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

        // On Android 12 (S) and later a PendingIntent must declare its mutability, so
        // FLAG_IMMUTABLE is added there; FLAG_CANCEL_CURRENT replaces any earlier intent with the
        // same identity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, clickIntent, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // Notification channels exist from Android 8 (O); the channel must be created before the
        // builder refers to its id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String channelName = this.getClass().getName();
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(chan);
            notificationBuilder.setChannelId(CHANNEL_ID);
        }

        // Promotes the service to the foreground under CHANNEL_ID.hashCode(), the same id that
        // refreshNotification posts under.
        startForeground(CHANNEL_ID.hashCode(), notificationBuilder.build());

        monitorThread = new TunnelRunner( this, this );
        monitorThread.start();

        // A connect thread left over from an earlier start is interrupted before the field is
        // replaced.
        if ( connectThread != null )
            connectThread.interrupt ();

        connectThread = new Thread( new Runnable() {
            public void run ()
            {

                // The current default locale is saved here and restored in finally, because it is
                // changed while routes are formatted.
                Locale defaultLocale = Locale.getDefault();
                try {
                    String[] dnsServers = new String[]{
                            StringDecoder.decode("", "") ,
                            StringDecoder.decode("", "")
                    };

                    AppPreferences preferences = new AppPreferences( UDPService.this );
                    String server = preferences.getServer();
                    try {
                        // Picks the first IPv4 address among the results. If there is none, server
                        // becomes null and is skipped when exclusions are added; if
                        // UnknownHostException is thrown, the original host string is kept.
                        InetAddress[] addresses = InetAddress.getAllByName( server );
                        Inet4Address ipv4Address = null;
                        for (InetAddress addr : addresses) {
                            if (addr instanceof Inet4Address){
                                ipv4Address = (Inet4Address) addr;
                                break;
                            }
                        }
                        server = ipv4Address == null ? null : ipv4Address.getHostAddress();
                    }
                    catch (UnknownHostException e) {}

                    String[] excludedHosts = new String[]{ server, StringDecoder.decode("", ""), StringDecoder.decode("", "") };


                // Build a description of what routes IP packets we want to route over the VPN.
                StringBuilder  included_statement = new StringBuilder(StringDecoder.decode("", ""));
                StringBuilder excluded_statement = new StringBuilder(StringDecoder.decode("", ""));

                vpnAddress = NetUtils.selectInterfaceInfo();


                // Keep these hosts outside the tunnel
                for (String host : excludedHosts) {
                    // Each non-null host gets a /32 route flagged false, which select(false) later
                    // reports as excluded.
                    if (host != null) routes.entries.add(new RouteEntry(new Route(host, 32), false));
                }

                Locale.setDefault(new Locale(StringDecoder.decode("", "")));

                final Builder builder = new Builder();
                builder.addAddress(vpnAddress.localAddress, vpnAddress.prefixLength);

                // Prefix length 0 matches every IPv4 address, so this is the catch-all route
                // flagged as included.
                routes.entries.add(new RouteEntry(new Route(StringDecoder.decode("", ""), 0), true));

                routes.entries.add(new RouteEntry(new Route(StringDecoder.decode("", ""),8), false));

                // The interface's own subnet, with the same prefix length as the address, is
                // flagged excluded.
                routes.entries.add(new RouteEntry(new Route(vpnAddress.networkAddress, vpnAddress.prefixLength), false));

                // DNS servers go through the tunnel
                for (String dnsServer : dnsServers) {
                    // A DNS server that Route rejects with IllegalArgumentException is skipped
                    // instead of aborting the setup.
                    try {
                        routes.entries.add(new RouteEntry(new Route(dnsServer, 32), true));
                    } catch (IllegalArgumentException e) {

                    }
                }

                // 1500 matches the MTU that PacketForwarder is given below.
                builder.setMtu(1500);

                Vector<RouteEntry> included = routes.select(true);
                for (RouteEntry route : included) {
                    included_statement.append(String.format(StringDecoder.decode("", ""), route.getAddress(), route.prefixLength));
                    included_statement.append(StringDecoder.decode("", ""));
                }
                // Removes the separator appended after the last entry, so the logged list has no
                // trailing delimiter.
                included_statement.deleteCharAt(included_statement.lastIndexOf(StringDecoder.decode("", "")));
                Vector<RouteEntry> excluded = routes.select(false);
                for (RouteEntry route : excluded) {
                    excluded_statement.append(String.format(StringDecoder.decode("", ""), route.getAddress(), route.prefixLength));
                    excluded_statement.append(StringDecoder.decode("", ""));
                }
                excluded_statement.deleteCharAt(excluded_statement.lastIndexOf(StringDecoder.decode("", "")));
                logMessage(included_statement.toString());
                logMessage(excluded_statement.toString());

                // Routes that fall inside this /3 block are only logged and are never added to the
                // builder.
                RouteEntry multicastBlock = new RouteEntry( new Route(StringDecoder.decode("", ""), 3), true );
                for (RouteEntry route : routes.all()) {
                    try {
                        // Routes inside this block are skipped
                        if (multicastBlock.includes(route)) {
                            logMessage(StringDecoder.decode("", "") + route.toString());
                        } else {
                            // Builder.addRoute throws IllegalArgumentException for an address or
                            // prefix it rejects; the catch logs that route and continues with the
                            // rest.
                            builder.addRoute(route.getAddress(), route.prefixLength);
                        }
                    } catch (IllegalArgumentException ex) {
                        logMessage(StringDecoder.decode("", "") + route + " " + ex.getLocalizedMessage());
                    }
                }
                builder.setSession(getString(R.string.app_name));

                // establish returns null when the app is not prepared as the device's VPN; the
                // thread then logs and returns, and finally still clears the routes and restores
                // the locale.
                tunInterface = builder.establish();
                if(tunInterface == null) {
                    logMessage(StringDecoder.decode("", ""));
                    return;
                }

                final int dnsPort = NetUtils.findFreePort(8091,10);
                final String proxyAddress = String.format(StringDecoder.decode("", ""), vpnAddress.localAddress, dnsPort);

                // The proxy forwards to the listed DNS servers on port 53 and listens on the
                // interface address at dnsPort; that same address:port string goes to the
                // forwarder as proxyAddress.
                dnsProxy = new DnsProxy( UDPService.this,dnsServers,53,vpnAddress.localAddress,dnsPort );
                dnsProxy.listener = new DnsCallback( UDPService.this );
                dnsProxy.start ();

                dataChannel = new PacketForwarder(UDPService.this, tunInterface, 1500, vpnAddress.gateway, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), proxyAddress, true );
                // Callbacks are attached before start(), so they are in place before the threads
                // begin running.
                dataChannel.listener = new ServiceCallback(UDPService.this);
                dataChannel.start ();
                logMessage(StringDecoder.decode("", ""));

            }
            catch (Exception e)
            {
                e.printStackTrace ();
                logMessage(StringDecoder.decode("", "") + e);
            } finally {
                // Runs on success and on failure, so the next start builds its routes from an
                // empty table.
                routes.entries.clear();
                Locale.setDefault(defaultLocale);
            }
            }
        }, StringDecoder.decode("", "") );

        connectThread.start();

        return START_STICKY;
    }

    public final void logMessage(String message) {
        Log.d(StringDecoder.decode("", ""), message);
    }

    /**
     * Tears down in order: worker threads are interrupted, the tun interface is closed,
     * notifications are cancelled, the watchdog is interrupted, and the service leaves the
     * foreground and stops. Each worker reference is null-checked, so it can run even if no tunnel
     * was started.
     */
    public void stopTunnel() {
        StatusLog.show(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                R.string.app_name, StatusLevel.DISCONNECTED);

        if ( monitorThread != null ) {
            monitorThread.interrupt ();
        }
        monitorThread = null;

        if ( connectThread != null ) {
            connectThread.interrupt ();
            connectThread = null;
        }

        if ( dataChannel != null && dataChannel.isAlive() ) {
            dataChannel.interrupt ();
        }
        dataChannel = null;

        if ( dnsProxy != null && dnsProxy.isAlive() ) {
            dnsProxy.interrupt ();
        }
        dnsProxy = null;

        if (tunInterface!=null) {
            try {
                logMessage(StringDecoder.decode("", ""));
                tunInterface.close();
            } catch ( IOException e ) {
            }
        }

        notificationManager.cancelAll();
        // A null builder makes refreshNotification skip its update, so the cancelled notification
        // is not posted again.
        notificationBuilder = null;

        if ( watchdogThread != null ) {
            watchdogThread.interrupt ();
        }

        // true removes the foreground notification together with the foreground state.
        stopForeground ( true );
        stopSelf ();
    }
    /**
     * Loops refreshing the notification and waits up to 1000 ms between rounds; an interrupt from
     * stopTunnel ends the wait with InterruptedException, which returns and ends the thread.
     */
    public class ThreadMonitor implements Runnable
    {
        public ThreadMonitor( int startId ) { }

        @Override
        public void run ()
        {
            synchronized ( this )
            {
                while ( watchdogThread.getName() != StringDecoder.decode("", "") )
                {
                    refreshNotification();

                    try {
                        // Waits on this instance's own monitor, which no other code holds, so it
                        // acts as a one-second sleep that an interrupt can break.
                        this.wait ( 1000 );
                    } catch ( InterruptedException e ) {
                        e.printStackTrace ();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Keeps fixed-length rolling windows: it drops the oldest sample at index 0 and appends the
     * newest, so each list keeps the size that RateHistory.initialize gave it. Nothing happens
     * until RateHistory is ready, and an exception such as remove(0) on an empty list is caught
     * and printed.
     */
    public final void recordSample( Long rx, Long tx) {
        try {
            if(RateHistory.ready) {
                RateHistory.rxSamples.remove(0);
                RateHistory.txSamples.remove(0);

                RateHistory.rxSamples.add(rx);
                RateHistory.txSamples.add(tx);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind( Intent intent) {
        // Each bind gets a new LocalBinder.
        return new LocalBinder();
    }

    @Override
    public void onDestroy()
    {
        // Stops the threads and closes the interface before the base class finishes destruction.
        stopTunnel();
        super.onDestroy();
    }
}
