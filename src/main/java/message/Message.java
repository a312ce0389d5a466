package message;

// A parsed message; seal() makes it immutable.
public class Message {
    public boolean mutable = true;

    public void seal() {
        mutable = false;
    }
}
