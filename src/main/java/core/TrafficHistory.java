package core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The window of per-second traffic that VPNService shifts: sent in the first, received in the second.
public class TrafficHistory {
    public static final int SIZE = 60;
    public static boolean historyEnabled;
    public static List<Long> firstHistory, secondHistory;

    public static void initHistory() {
        firstHistory = new ArrayList<>(Collections.nCopies(SIZE, 0L));
        secondHistory = new ArrayList<>(Collections.nCopies(SIZE, 0L));
        historyEnabled = true;
    }
}
