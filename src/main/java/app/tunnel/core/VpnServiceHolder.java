package app.tunnel.core;

// The VPN service's socket protector.
public class VpnServiceHolder {
    public static VpnProtector protector;

    public interface VpnProtector {
    }
}
