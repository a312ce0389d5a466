package wire;

public interface Registry {
}
