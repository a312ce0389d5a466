package wire;

// Builds one message type from its wire bytes; supplied by the code that owns the type.
public interface WireSchema {
    Object newInstance();

    void mergeFrom(Object message, byte[] data, int offset, int end, LegacyHandle handle)
            throws ProtoException;

    void makeImmutable(Object message);
}
