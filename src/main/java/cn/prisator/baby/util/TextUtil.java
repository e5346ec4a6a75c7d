/*
 * Text helpers: a null-safe emptiness check and the call timer formatter.
 */
package cn.prisator.baby.util;

public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Call timer text: 75 gives "01:15", 3725 gives "01:02:05".
     */
    public static String formatSeconds(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // Hours appear only when non-zero: 3599 gives "59:59", 3600 gives "01:00:00".
        if (h > 0) {
            return String.format("%02d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }
}
