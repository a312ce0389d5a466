// Stand-in for the ad SDK's error context: the tag and name reports are filed under.
package wire;

public class ErrorContext {
    public final String tag;
    public final String name;

    public ErrorContext(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }
}
