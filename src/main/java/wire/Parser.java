package wire;

public interface Parser {
    void finish(Object message);
}
