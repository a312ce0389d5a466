package wire;

// An immutable byte sequence.
public final class ByteStrings {
    public static final ByteStrings EMPTY = new ByteStrings(new byte[0]);

    private final byte[] bytes;

    private ByteStrings(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteStrings copyFrom(byte[] data, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        return new ByteStrings(copy);
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
