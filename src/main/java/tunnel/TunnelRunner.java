/*
 * Starts the native UDP client on this thread with the saved server as its only argument, sends
 * each line of its output and error streams to the service log, and logs the exit code. The
 * process field is set and cleared under the object's lock so that the synchronized interrupt can
 * destroy the running program from another thread.
 */
package tunnel;

import android.content.Context;

import com.belnono.tunnel.service.UDPService;

import java.io.File;

import app.tunnel.core.AppPreferences;
import app.tunnel.core.StreamPump;

// Runs the UDP client program from the app's native library folder for the saved server.
public class TunnelRunner extends Thread implements StreamPump.LineListener {
    public static final String PROGRAM = "libudpclient.so";
    public final Context context;
    public final UDPService service;
    public Process process;

    public TunnelRunner(Context context, UDPService service) {
        this.context = context;
        this.service = service;
    }

    @Override
    public void onLine(String line) {
        service.logMessage(line);
    }

    @Override
    public void run() {
        File program = new File(context.getApplicationInfo().nativeLibraryDir, PROGRAM);
        String server = new AppPreferences(context).getServer();
        try {
            // ProcessBuilder hands the server string over as one argument, so spaces inside it are
            // not split.
            Process started = new ProcessBuilder(program.getAbsolutePath(), server).start();
            synchronized (this) {
                process = started;
            }
            new StreamPump(started.getInputStream(), this).start();
            new StreamPump(started.getErrorStream(), this).start();
            // waitFor blocks until the program exits; an interrupt makes it throw, and the catch
            // below logs that.
            service.logMessage("UDP client exited with " + started.waitFor());
        } catch (Exception e) {
            service.logMessage("Could not run the UDP client " + program + ": " + e);
        }
        synchronized (this) {
            process = null;
        }
    }

    @Override
    public synchronized void interrupt() {
        super.interrupt();
        if (process != null) process.destroy();
        process = null;
    }
}
