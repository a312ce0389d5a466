package status;

// The tunnel's last reported status.
public class StatusLog {
    public static String state;
    public static String message;
    public static int resId;
    public static StatusLevel level = StatusLevel.DISCONNECTED;

    public static synchronized void show(String state, String message, int resId, StatusLevel level) {
        StatusLog.state = state;
        StatusLog.message = message;
        StatusLog.resId = resId;
        StatusLog.level = level;
    }

    public static synchronized boolean isEnabled() {
        return level != StatusLevel.DISCONNECTED;
    }
}
