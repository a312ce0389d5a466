/*
 * Robolectric tests of the tunnel helpers: the route table's split into non-overlapping entries,
 * DnsProxy relaying one UDP query and its answer over loopback, the watchdog thread ending after
 * stopTunnel, NetUtils.findFreePort stepping over a port in use, and the traffic counter's totals
 * and unit formatting. The DNS test runs under ProtectingVpnService and plays both the client and
 * the upstream server itself.
 */
package tunnel2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.NotificationManager;
import android.content.Intent;

import com.belnono.tunnel.service.UDPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import app.tunnel.core.TrafficStats;
import tunnel2.RouteTable.RouteEntry;

@RunWith(RobolectricTestRunner.class)
public class UdpTunnelTest {
    /**
     * Counts the entries of all() that include the address as a /32. A count above one means
     * overlapping entries and fails the assertion, so true means exactly one entry covers the
     * address.
     */
    static boolean covered(List<RouteEntry> routes, String address) {
        int hits = 0;
        for (RouteEntry route : routes) {
            if (route.includes(new Route(address, 32))) hits++;
        }
        assertTrue("overlap at " + address, hits <= 1);
        return hits == 1;
    }

    @Test
    public void routesCoverExactlyTheIncludedAddresses() {
        RouteTable table = new RouteTable();
        table.entries.add(new RouteEntry(new Route("203.0.113.7", 32), false));
        table.entries.add(new RouteEntry(new Route("0.0.0.0", 0), true));
        table.entries.add(new RouteEntry(new Route("10.1.2.3", 8), false));
        table.entries.add(new RouteEntry(new Route("10.0.0.53", 32), true));
        List<RouteEntry> routes = table.all();
        assertFalse(covered(routes, "203.0.113.7"));
        assertTrue(covered(routes, "203.0.113.6"));
        assertFalse(covered(routes, "10.200.0.1"));
        assertTrue(covered(routes, "10.0.0.53"));
        assertFalse(covered(routes, "10.0.0.52"));
        assertTrue(covered(routes, "8.8.4.4"));
        assertTrue(covered(routes, "255.255.255.255"));
        assertEquals("[203.0.113.7/32, 10.0.0.0/8]", table.select(false).toString());
        assertEquals(2, table.select(true).size());
        assertTrue(new RouteEntry(new Route("224.0.0.0", 3), true).includes(new Route("239.1.1.1", 32)));
        assertFalse(new Route("10.0.0.0", 16).includes(new Route("10.0.0.0", 8)));
        // Only four dot-separated decimal octets from 0 to 255 are accepted. Empty text, host
        // names, three octets, 256 and negative numbers all throw IllegalArgumentException.
        for (String bad : new String[]{"", "example.com", "1.2.3", "1.2.3.256", "1.2.3.-4"}) {
            try {
                new Route(bad, 32);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    // The JVM's sockets lack the descriptor that Android's VpnService.protect reads.
    @Implements(android.net.VpnService.class)
    public static class ProtectingVpnService extends ShadowVpnService {
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            // Reports every socket as protected without reading any descriptor.
            return true;
        }
    }

    @Test
    @Config(shadows = ProtectingVpnService.class)
    public void dnsProxyRelaysQueryAndAnswer() throws Exception {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket answerer = new DatagramSocket(0, loopback); DatagramSocket client = new DatagramSocket(0, loopback)) {
            Thread answering = new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    answerer.receive(query);
                    // The answer repeats the query's first two bytes, where a DNS message keeps
                    // its ID, and then adds 42, so query {7, 9} must come back as {7, 9, 42}.
                    byte[] answer = {query.getData()[0], query.getData()[1], 42};
                    answerer.send(new DatagramPacket(answer, 3, query.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            answering.start();
            int listenPort;
            // A throwaway socket finds a free loopback port and is closed before the proxy binds
            // that port.
            try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
                listenPort = probe.getLocalPort();
            }
            DnsProxy proxy = new DnsProxy(service, new String[]{"127.0.0.1"}, answerer.getLocalPort(), "127.0.0.1", listenPort);
            proxy.start();
            client.setSoTimeout(500);
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            // The proxy thread may not be bound yet when the first query goes out. The query is
            // therefore resent after each 500 ms timeout, up to 11 sends (about 5.5 s), before the
            // timeout is rethrown.
            for (int tries = 0; ; tries++) {
                client.send(new DatagramPacket(new byte[]{7, 9}, 2, loopback, listenPort));
                try {
                    client.receive(answer);
                    break;
                } catch (SocketTimeoutException e) {
                    if (tries == 10) throw e;
                }
            }
            assertArrayEquals(new byte[]{7, 9, 42}, java.util.Arrays.copyOf(answer.getData(), answer.getLength()));
            // Interrupting must end the proxy thread within the 2 s join.
            proxy.interrupt();
            proxy.join(2000);
            assertFalse(proxy.isAlive());
        }
    }

    @Test
    public void watchdogEndsWhenTheTunnelStops() throws Exception {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        try {
            // The caught NullPointerException ends onStartCommand early. The test then assigns
            // notificationManager itself and only needs watchdogThread to have been started.
            service.onStartCommand(new Intent(), 0, 1);
        } catch (NullPointerException hiddenNotificationServiceName) {
        }
        service.notificationManager = service.getSystemService(NotificationManager.class);
        service.stopTunnel();
        service.watchdogThread.join(3000);
        assertFalse(service.watchdogThread.isAlive());
    }

    @Test
    public void findFreePortSkipsAPortWithAListener() throws Exception {
        int port;
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = listener.getLocalPort();
            // While the listener holds the port and that port is the only one to try, the search
            // yields 0. Once the listener is closed, the same call returns the port.
            assertEquals(0, NetUtils.findFreePort(port, 1));
        }
        assertEquals(port, NetUtils.findFreePort(port, 1));
    }

    @Test
    public void trafficCounterTotalsAndUnits() {
        TrafficStats.TrafficCounter counter = new TrafficStats.TrafficCounter();
        counter.addRx(1000);
        counter.addRx(24);
        counter.addTx(5);
        assertEquals(1024, counter.rxTotal);
        assertEquals(5, counter.txTotal);
        // Below 1024 bytes the count prints whole, with B. From there the units step by 1024, with
        // two decimals and a /s suffix for rates. For example, 3 << 19 = 1,572,864 = 1.5 ×
        // 1,048,576 gives 1.50 MB.
        assertEquals("5 B", counter.humanReadable(5, false));
        assertEquals("1.00 KB/s", counter.humanReadable(1024, true));
        assertEquals("1.50 MB", counter.humanReadable(3L << 19, false));
        assertEquals("2.00 GB", counter.humanReadable(2L << 30, false));
    }
}
