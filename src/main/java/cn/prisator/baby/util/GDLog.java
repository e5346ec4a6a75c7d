package cn.prisator.baby.util;

import android.util.Log;

/**
 * App log helper over android.util.Log; the one-argument forms use the tag "GDLog".
 */
public class GDLog {
    private static final String TAG = "GDLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
