package cn.prisator.baby.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tools {

    /**
     * The installed version name as a number, compared with the server setting's version; 0 when
     * it cannot be read.
     */
    public static double getVersion(Context context) {
        try {
            return Double.parseDouble(getVersionName(context));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
