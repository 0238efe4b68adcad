package znj.tune.hdvideoplayer.Utils;

import java.util.Locale;

public class TheUtility {

    /**
     * Bytes as text in steps of 1000 (si: kB, MB, ...) or 1024 (KiB, MiB, ...), with one decimal
     * past plain bytes; a value that would round up to a whole step takes the next unit.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Negative counts also land here and print as plain bytes, e.g. "-5 B".
        if (bytes < unit) {
            return bytes + " B";
        }
        String prefixes = si ? "kMGTPE" : "KMGTPE";
        double value = bytes;
        int exp = 0;
        do {
            value /= unit;
            exp++;
        } while (exp < prefixes.length() && Math.round(value * 10) >= unit * 10L);
        return String.format(Locale.US, "%.1f %c%sB", value, prefixes.charAt(exp - 1), si ? "" : "i");
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(long millis) {
        // Truncates: 59999 ms is "0:59", and 3600000 ms is "1:00:00".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
