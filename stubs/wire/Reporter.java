// Stand-in for the ad SDK's error reporter: it logs each report.
package wire;

import android.util.Log;

public class Reporter {
    private final String tag;
    private final String name;

    private Reporter(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public static Reporter forTag(String tag, String name) {
        return new Reporter(tag, name);
    }

    public void report(Throwable error, String where) {
        Log.e(tag, name + ": " + where, error);
    }
}
