package tunnel2;

// An IPv4 network: a dotted-quad address with its host bits cleared, and a prefix length.
public class Route {
    public final int network;
    public final int prefixLength;

    public Route(String address, int prefixLength) {
        this(parse(address), prefixLength);
    }

    Route(int address, int prefixLength) {
        if (prefixLength < 0 || prefixLength > 32) {
            throw new IllegalArgumentException("Invalid prefix length: " + prefixLength);
        }
        this.network = address & mask(prefixLength);
        this.prefixLength = prefixLength;
    }

    public static int mask(int prefixLength) {
        return prefixLength == 0 ? 0 : -1 << (32 - prefixLength);
    }

    public static int parse(String address) {
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("Not an IPv4 address: " + address);
        }
        int value = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                throw new IllegalArgumentException("Not an IPv4 address: " + address);
            }
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }

    public String getAddress() {
        return (network >>> 24) + "." + ((network >>> 16) & 255) + "." + ((network >>> 8) & 255) + "." + (network & 255);
    }

    // This network contains that one.
    public boolean includes(Route other) {
        return other.prefixLength >= prefixLength && (other.network & mask(prefixLength)) == network;
    }

    @Override
    public String toString() {
        return getAddress() + "/" + prefixLength;
    }
}
