package wire;

import java.util.ArrayList;

// The values of a repeated field, in the order read.
public class RepeatedList extends ArrayList<Object> {
}
