package wire;

public final class ConstructorTag {
}
