/*
 * Shared helpers for JSON output with one reused Gson, dp-to-pixel conversion and screen width.
 */
package cn.prisator.baby.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

public class Util {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static int dp2px(float dp, Context context) {
        // 10 dp at density 1.55 is 15.5 px; adding 0.5 before the cast gives 16, not 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
