package core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The window of per-second traffic that VPNService shifts: sent and received.
public class TrafficHistory {
    public static final int SIZE = 60;
    public static boolean historyEnabled;
    public static List<Long> txHistory, rxHistory;

    public static void initHistory() {
        txHistory = new ArrayList<>(Collections.nCopies(SIZE, 0L));
        rxHistory = new ArrayList<>(Collections.nCopies(SIZE, 0L));
        historyEnabled = true;
    }
}
