package wire;

public interface Codec {
    Registry[] registries();
}
