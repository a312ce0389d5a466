package tunnel2;

import com.belnono.tunnel.service.UDPService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

import service.DnsCallback;

// Relays DNS queries over UDP: from listenAddress:listenPort to the servers, from a socket kept outside the tunnel.
public class DnsProxy extends Thread {
    public static final int TIMEOUT_MS = 5000;
    public final UDPService service;
    public final String[] servers;
    public final int serverPort;
    public final String listenAddress;
    public final int listenPort;
    public Listener listener;
    public DatagramSocket socket;

    public interface Listener {
    }

    public DnsProxy(UDPService service, String[] servers, int serverPort, String listenAddress, int listenPort) {
        this.service = service;
        this.servers = servers;
        this.serverPort = serverPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    public void log(String message) {
        if (listener != null) ((DnsCallback) listener).service.logMessage(message);
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                socket = new DatagramSocket(new InetSocketAddress(listenAddress, listenPort));
            }
            log("DNS relay listening on " + listenAddress + ":" + listenPort);
            while (!isInterrupted()) {
                DatagramPacket query = new DatagramPacket(new byte[4096], 4096);
                socket.receive(query);
                byte[] data = Arrays.copyOf(query.getData(), query.getLength());
                SocketAddress client = query.getSocketAddress();
                new Thread(() -> relay(data, client)).start();
            }
        } catch (IOException e) {
            if (!isInterrupted()) log("DNS relay stopped: " + e);
        }
    }

    // Asks each server in turn until one answers, and hands the answer back to the client.
    public void relay(byte[] query, SocketAddress client) {
        for (String server : servers) {
            try (DatagramSocket upstream = new DatagramSocket()) {
                service.protect(upstream);
                upstream.setSoTimeout(TIMEOUT_MS);
                upstream.send(new DatagramPacket(query, query.length, InetAddress.getByName(server), serverPort));
                DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
                upstream.receive(answer);
                socket.send(new DatagramPacket(answer.getData(), answer.getLength(), client));
                return;
            } catch (IOException e) {
                log("DNS server " + server + " failed: " + e);
            }
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        synchronized (this) {
            if (socket != null) socket.close();
        }
    }
}
