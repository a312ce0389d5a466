package traffic;

import java.util.Arrays;
import java.util.List;

public class TrafficCounter {
    // [sent, received] bytes since the previous snapshot.
    public static List<Long> getSnapshot() {
        List<Long> snapshot = TrafficSnapshot.snapshot();
        return Arrays.asList(snapshot.get(1), snapshot.get(0));
    }
}
