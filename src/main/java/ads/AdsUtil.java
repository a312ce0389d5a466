package ads;

import java.util.Locale;

public class AdsUtil {
    public static final String[] UNITS = {"B", "KB", "MB", "GB"};

    // The size in B, KB, MB or GB.
    public static String formatByteSize(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.2f %s", size, UNITS[unit]);
    }
}
