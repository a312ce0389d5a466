package vpn;

// The connection's status: CONNECTED, the eight connecting stages, DISCONNECTED.
public enum ConnectionStatus {
    CONNECTED,
    RESOLVING,
    CONNECTING,
    WAITING,
    AUTHENTICATING,
    GETTING_CONFIG,
    ASSIGNING_IP,
    ADDING_ROUTES,
    RECONNECTING,
    DISCONNECTED
}
