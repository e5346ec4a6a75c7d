/*
 * Stores nicknames keyed by user id in a SharedPreferences file named after the logged-in local
 * user's id. init must run before any other call, because the other methods use the static sp it
 * sets. Calling init again after the login changes switches to that user's file.
 */
package cn.prisator.baby.activity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.User;

public class UserNameManager {
    private static SharedPreferences sp;

    public static void init(Context context) {
        LocalUser localUser = LoginManager.getInstance().getLocalUser();
        // With no local user, every call shares one file whose name has no user id in it.
        String name = localUser == null ? "" : localUser.getUserId() + "_userName";
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setName(User user) {
        sp.edit().putString(user.getUserId(), user.getNickName()).apply();
    }

    public static String getName(User user) {
        // An id with no stored entry falls back to a fixed default name.
        return sp.getString(user.getUserId(), "宝宝");
    }

    public static void deleteUser(User user) {
        sp.edit().remove(user.getUserId()).apply();
    }
}
