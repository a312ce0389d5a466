// Stand-in for the app's hidden-string decoder: it decodes nothing and hands back its first argument,
// so every hidden string stays hidden.
package text;

public class StringDecoder {
    public static String decode(String value, String key) {
        return value;
    }
}
