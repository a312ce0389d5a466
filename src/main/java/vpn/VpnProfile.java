package vpn;

public class VpnProfile {
    // True when the value holds PEM certificate text itself, false when it names a file.
    public static boolean isBundle(String value) {
        return value.contains("-----BEGIN");
    }
}
