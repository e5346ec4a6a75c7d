/*
 * Saves one Setting object as JSON under "setting" in the "info" preferences and reads it back.
 * init must run first, because both methods use the static sp and gson fields.
 */
package cn.prisator.baby.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.prisator.baby.model.Setting;

import com.google.gson.Gson;

public class SpManager {
    private static SharedPreferences sp;
    private static Gson gson;
    private static final String SETTING = "setting";

    public static void init(Context context) {
        sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public static void saveSetting(Setting element) {
        sp.edit().putString(SETTING, gson.toJson(element)).apply();
    }

    public static Setting getSetting() {
        // Returns null when nothing was saved or the stored string is empty, so callers must
        // handle null.
        String setting = sp.getString(SETTING, null);
        if (TextUtils.isEmpty(setting)) {
            return null;
        } else {
            return gson.fromJson(setting, Setting.class);
        }
    }
}
