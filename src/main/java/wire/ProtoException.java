package wire;

import java.io.IOException;

public class ProtoException extends IOException {
    public ProtoException(String message) {
        super(message);
    }

    public static ProtoException negativeSize() {
        return new ProtoException("Field had a negative size");
    }

    public static ProtoException truncatedMessage() {
        return new ProtoException("Message ended in the middle of a field");
    }

    public static ProtoException invalidWireType() {
        return new ProtoException("Field had an invalid tag or wire type");
    }

    public static ProtoException invalidEndGroup() {
        return new ProtoException("Group had no matching end tag");
    }
}
