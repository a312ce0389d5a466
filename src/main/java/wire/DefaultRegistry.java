package wire;

public class DefaultRegistry implements Registry {
}
