/*
 * Two network helpers for setting up a tunnel: a scan for a local port with no listener, and a
 * choice of an address range that no IPv4 address on this device already uses. findFreePort probes
 * ports by trying to connect to them. selectInterfaceInfo starts from four fixed candidates and
 * removes any whose range matches a local address. AddressInfo carries the chosen candidate's
 * local address, network address, prefix length and gateway.
 */
package tunnel2;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import text.StringDecoder;

public class NetUtils {
    static {
        StringDecoder.decode("","");
        StringDecoder.decode("","");
        Pattern.compile(StringDecoder.decode("",""));
        Pattern.compile( StringDecoder.decode("",""));
        Pattern.compile(StringDecoder.decode("",""));
    }

    /**
     * Probes ports from startPort to startPort + rangeSize - 1 in order and returns the first one
     * whose connect fails with an error other than a timeout. It returns 0 if no port qualifies or
     * rangeSize is not positive; startPort 1080 with rangeSize 3 tries 1080, 1081 and 1082. A port
     * that accepts the connection, or that times out after 1000 ms, counts as taken.
     */
    public static int findFreePort(int startPort, int rangeSize) {
        int smallestFreePort = 0;

        for (int port = startPort; port < startPort + rangeSize; port++) {
            // A refused connection means nothing listens on the port.
            boolean isFree = false;
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(StringDecoder.decode("",""), port), 1000);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                isFree = true;
            } finally {
                // This finally block runs even after the continue above, so the socket is closed
                // on every path.
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
            if (isFree) {
                smallestFreePort = port;
                break;
            }
        }

        return smallestFreePort;
    }

    public static AddressInfo selectInterfaceInfo() throws Exception {
        Map<String, AddressInfo> availableInterfaces = new HashMap<String, AddressInfo>();

        // Four candidates, each keyed by name, with prefix lengths 8, 12, 16 and 24.
        availableInterfaces.put(StringDecoder.decode("",""), new AddressInfo(StringDecoder.decode("",""), StringDecoder.decode("",""), 8, StringDecoder.decode("","")));
        availableInterfaces.put(StringDecoder.decode("",""), new AddressInfo(StringDecoder.decode("",""), StringDecoder.decode("",""), 12, StringDecoder.decode("","")));
        availableInterfaces.put(StringDecoder.decode("",""), new AddressInfo(StringDecoder.decode("",""), StringDecoder.decode("",""), 16, StringDecoder.decode("","")));
        availableInterfaces.put(StringDecoder.decode("",""), new AddressInfo(StringDecoder.decode("",""), StringDecoder.decode("",""), 24, StringDecoder.decode("","")));

        List<NetworkInterface> interfaces;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            e.printStackTrace();
            throw new Exception(StringDecoder.decode("",""), e);
        }

        // Drop every candidate whose range is already used by a local IPv4 address.
        for (NetworkInterface intf : interfaces) {
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addrs) {
                if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address)) {
                    String sAddr = addr.getHostAddress();
                    if (sAddr.startsWith(StringDecoder.decode("",""))) {
                        availableInterfaces.remove(StringDecoder.decode("",""));
                    } else if (sAddr.length() >= 6 && sAddr.substring(0, 6).compareTo(StringDecoder.decode("","")) >= 0 && sAddr.substring(0, 6).compareTo(StringDecoder.decode("","")) <= 0) {
                        availableInterfaces.remove(StringDecoder.decode("",""));
                    } else if (sAddr.startsWith(StringDecoder.decode("",""))) {
                        availableInterfaces.remove(StringDecoder.decode("",""));
                    }
                }
            }
        }
        // HashMap has no defined order, so when several candidates remain, the one returned does
        // not follow the order they were added; if all were removed, the method throws.
        if (availableInterfaces.size() > 0) return availableInterfaces.values().iterator().next();
        else throw new Exception(StringDecoder.decode("",""));
    }

    public static class AddressInfo {
        public final String localAddress;
        public final String networkAddress;
        public final int prefixLength;
        public final String gateway;

        public AddressInfo(String localAddress, String networkAddress, int prefixLength, String gateway) {
            this.localAddress = localAddress;
            this.networkAddress = networkAddress;
            this.prefixLength = prefixLength;
            this.gateway = gateway;
        }
    }
}
