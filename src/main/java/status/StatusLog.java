package status;

// The tunnel's last reported status level.
public class StatusLog {
    public static StatusLevel level = StatusLevel.DISCONNECTED;

    public static synchronized void show(String state, String message, int resId, StatusLevel level) {
        StatusLog.level = level;
    }

    public static synchronized boolean isEnabled() {
        return level != StatusLevel.DISCONNECTED;
    }
}
