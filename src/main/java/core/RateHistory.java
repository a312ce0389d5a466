package core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The last received and sent byte samples, one a second, that UDPService shifts.
public class RateHistory {
    public static final int WINDOW = 60;
    public static boolean ready = false;
    public static List<Long> rxSamples;
    public static List<Long> txSamples;

    public static synchronized void initialize() {
        rxSamples = new ArrayList<>(Collections.nCopies(WINDOW, 0L));
        txSamples = new ArrayList<>(Collections.nCopies(WINDOW, 0L));
        ready = true;
    }
}
