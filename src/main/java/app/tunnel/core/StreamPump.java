package app.tunnel.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Hands each line read from a stream to its listener until the stream ends.
public class StreamPump extends Thread {
    public interface LineListener {
        void onLine(String line);
    }

    public final InputStream input;
    public final LineListener listener;

    public StreamPump(InputStream input, LineListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while ((line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException e) {
            // The stream closed with its process.
        }
    }
}
