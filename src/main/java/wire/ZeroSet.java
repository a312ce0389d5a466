package wire;

import java.util.HashSet;

// An empty set made with the given capacity.
public class ZeroSet extends HashSet<Object> {
    public ZeroSet(int capacity) {
        super(capacity);
    }
}
