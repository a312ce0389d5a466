/*
 * Runs a native packet-forwarding program on its own thread and passes it an open TUN descriptor
 * over a Unix-domain socket. run builds one command line from the address, netmask, DNS server,
 * MTU, descriptor number, socket file path and optional arguments, then starts the program. It
 * drains the program's output into the debug log, hands over the descriptor with sendFd, and waits
 * for the program to exit. The constructor fills every field but listener, and interrupt destroys
 * the process to end the wait.
 */
package tunnel2;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.belnono.tunnel.service.UDPService;

import app.tunnel.core.StreamPump;
import service.ServiceCallback;
import text.StringDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class PacketForwarder extends Thread implements StreamPump.LineListener {
    public static final String binaryName = StringDecoder.decode("", "");
    public Context context;
    public ParcelFileDescriptor tunFd;
    public String ipAddress;
    public String netmask;
    public String dnsServer;
    public int mtu;
    public String routeArgs;
    public String extraArgs;
    public boolean logEnabled;
    public Listener listener;
    public Process process;

    /**
     * It has no methods; run casts a non-null listener to ServiceCallback and writes its start and
     * end messages to that callback's service.
     */
    public interface Listener {

    }

    public PacketForwarder(Context context, ParcelFileDescriptor tunFd, int mtu, String ipAddress, String netmask, String dnsServer, String routeArgs, String extraArgs, boolean logEnabled) {
        this.context = context;
        this.tunFd = tunFd;
        this.mtu = mtu;
        this.ipAddress = ipAddress;
        this.netmask = netmask;
        this.dnsServer = dnsServer;
        this.routeArgs=routeArgs;
        this.extraArgs=extraArgs;
        this.logEnabled=logEnabled;
    }

    @Override
    public void onLine(String line) {
        logMessage(StringDecoder.decode("", "") + line);
    }

    public final void logMessage(String message) {
        Log.d(StringDecoder.decode("", ""), message);
    }

    @Override
    public void run() {
        if (listener != null) ((ServiceCallback) listener).service.logMessage(StringDecoder.decode("", ""));

        try {
            final String libPath = context.getApplicationInfo().nativeLibraryDir;
            StringBuilder cmdBuilder = new StringBuilder();

            // With no TUN descriptor, nothing is launched and only the listener messages are
            // written.
            if (tunFd != null) {
                File dataDir;
                // getDataDir exists only from API 24, so older versions read the path from
                // ApplicationInfo. A null path leaves the socket file relative to the working
                // directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataDir = context.getDataDir();
                } else {
                    String dataDirPath = context.getApplicationInfo().dataDir;
                    dataDir = dataDirPath != null ? new File(dataDirPath) : null;
                }
                File tunnelFile = new File(dataDir, StringDecoder.decode("", ""));
                try {
                    // The same path goes to the program on the command line and is the socket
                    // address sendFd connects to. If the file cannot be created, the launch stops
                    // and the message includes its path.
                    if (!tunnelFile.exists()) {
                        tunnelFile.createNewFile();
                    }
                } catch (IOException e) {
                    throw new IOException(StringDecoder.decode("", "") + tunnelFile.getCanonicalPath());
                }

                cmdBuilder.append(libPath + StringDecoder.decode("", "") + binaryName);
                cmdBuilder.append(StringDecoder.decode("", "") + ipAddress);
                cmdBuilder.append(StringDecoder.decode("", "") + netmask);
                cmdBuilder.append(StringDecoder.decode("", "") + dnsServer);
                cmdBuilder.append(StringDecoder.decode("", "") + Integer.toString(mtu));
                cmdBuilder.append(StringDecoder.decode("", "") + tunFd.getFd());
                cmdBuilder.append(StringDecoder.decode("", "") + tunnelFile.getAbsolutePath());
                int socketType = 3;
                cmdBuilder.append(StringDecoder.decode("", "") + Integer.toString(socketType));
                if (routeArgs != null){
                    if (logEnabled)cmdBuilder.append(StringDecoder.decode("",""));
                    cmdBuilder.append(StringDecoder.decode("","") + routeArgs);
                }
                if (extraArgs != null) cmdBuilder.append(StringDecoder.decode("","") + extraArgs);
                // Runtime.exec splits this string on whitespace, so an argument that holds spaces,
                // such as routeArgs or extraArgs, becomes several arguments.
                process = Runtime.getRuntime().exec(cmdBuilder.toString());

                // Both pumps start before the descriptor is sent, so the program's output is read
                // while sendFd retries; an unread pipe can fill and stall the program.
                Thread stdoutPump = new StreamPump(process.getInputStream(), this);
                Thread stderrPump = new StreamPump(process.getErrorStream(), this);
                stdoutPump.start();
                stderrPump.start();

                // If the descriptor cannot be delivered, the program is killed and the failure
                // goes to the IOException handler below.
                boolean sent = sendFd(tunFd, tunnelFile);
                if (!sent) {
                    process.destroy();
                    throw new IOException(StringDecoder.decode("", ""));
                }

                process.waitFor();
            }

        } catch (IOException e) {
            logMessage(StringDecoder.decode("", "") + e);
        } catch (Exception e) {
            logMessage(StringDecoder.decode("", "") + e.getMessage());
        }
        process = null;
        if (listener != null) ((ServiceCallback) listener).service.logMessage(StringDecoder.decode("", ""));
    }


    // Hands the TUN descriptor to the native process over its local socket, retrying while it starts up.
    public final boolean sendFd(ParcelFileDescriptor tunFD, File file) throws InterruptedException {
        logMessage(StringDecoder.decode("", ""));
        int maxTries = 10;
        for (int tries = 0; tries <= maxTries; tries++) {
            try (LocalSocket clientLocalSocket = new LocalSocket()) {
                LocalSocketAddress localSocketAddress = new LocalSocketAddress(file.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM);

                clientLocalSocket.connect(localSocketAddress);
                clientLocalSocket.setFileDescriptorsForSend(new FileDescriptor[]{tunFD.getFileDescriptor()});

                clientLocalSocket.getOutputStream().write(42);
                clientLocalSocket.shutdownOutput();
                clientLocalSocket.close();
                return true;
            } catch (IOException e) {
                Thread.sleep(500);
            }
        }
        return false;
    }

    @Override
    public synchronized void interrupt() {
        // The interrupt flag makes a blocked waitFor throw, and destroying the process also ends
        // the wait in run.
        super.interrupt();
        if (process != null) process.destroy();
        process = null;
    }
}
