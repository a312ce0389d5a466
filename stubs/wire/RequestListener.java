// Stand-in for the ad SDK's signal request listener and its last request state.
package wire;

public class RequestListener {
    public static int state;
}
