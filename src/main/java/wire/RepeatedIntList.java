package wire;

public class RepeatedIntList extends RepeatedList {
    public void addInt(int value) {
        add(value);
    }
}
