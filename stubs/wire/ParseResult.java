// Stand-in for the ad SDK's signal result.
package wire;

public class ParseResult {
    public int status;
}
