package wire;

// Carries the value a reader decoded back to its caller.
public class LegacyHandle {
    public int intValue;
    public long longValue;
    public Object object;
}
