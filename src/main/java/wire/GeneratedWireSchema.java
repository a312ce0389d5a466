package wire;

public interface GeneratedWireSchema extends WireSchema {
    // Reads fields until the end-group tag of fieldNumber; returns the offset after it.
    int parseMessage(Object message, byte[] data, int offset, int end, int fieldNumber,
            LegacyHandle handle);
}
