/*
 * Persists the logged-in LocalUser as JSON in the "login" preferences and the session cookies in
 * "config". init must assign sp and gson before the first getInstance, because the singleton's
 * constructor reads them; init then uses getInstance itself to decide whether to set up the
 * per-user DeviceManager and UserNameManager. login repeats that setup for the new user, and
 * logout wipes both the user and every config entry.
 */
package cn.prisator.baby.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.prisator.baby.activity.UserNameManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.util.GDLog;

import com.google.gson.Gson;

import java.util.HashSet;

public class LoginManager {

    private static SharedPreferences sp;
    private static SharedPreferences config;
    private static Gson gson;

    private static final String USER = "localUser";

    public static void init(Context context) {
        sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        gson = new Gson();

        if (LoginManager.getInstance().isLogin()) {
            DeviceManager.init(context);
            UserNameManager.init(context);
        }
    }

    public static LoginManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static LoginManager instance = new LoginManager();
    }

    private LocalUser localUser;


    /**
     * Restores a user saved by an earlier login; with nothing stored localUser stays null and
     * isLogin is false.
     */
    private LoginManager() {
        String data = sp.getString(USER, null);
        if (!TextUtils.isEmpty(data)) {
            localUser = gson.fromJson(data, LocalUser.class);
        }
    }

    public void login(Context context, LocalUser localUser) {
        this.localUser = localUser;
        GDLog.e("save","local user saved");
        sp.edit().putString(USER, gson.toJson(localUser)).apply();
        // The per-user stores are opened only after localUser is set, because DeviceManager names
        // its file from it.
        DeviceManager.init(context);
        UserNameManager.init(context);
    }

    public void logout() {
        sp.edit().remove(USER).apply();
        // Clears the whole config file, cookies included, so later requests carry no Cookie
        // header.
        config.edit().clear().apply();
        localUser = null;
    }

    public void saveCookie(HashSet<String> cookie) {
        config.edit().putStringSet("cookie", cookie).apply();
    }

    public HashSet<String> getCookie() {
        return (HashSet) config.getStringSet("cookie", null);
    }

    public LocalUser getLocalUser() {
        return localUser;
    }

    public boolean isLogin() {
        return localUser != null;
    }
}
