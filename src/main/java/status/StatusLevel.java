package status;

public enum StatusLevel {
    CONNECTING,
    DISCONNECTED
}
