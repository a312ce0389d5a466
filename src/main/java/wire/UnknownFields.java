package wire;

import java.util.ArrayList;
import java.util.List;

// Fields with unrecognised tags, kept in the order read; values[i] belongs to tags[i].
public class UnknownFields {
    public final List<Integer> tags = new ArrayList<>();
    public final List<Object> values = new ArrayList<>();

    public static UnknownFields create() {
        return new UnknownFields();
    }

    public void addField(int tag, Object value) {
        tags.add(tag);
        values.add(value);
    }
}
