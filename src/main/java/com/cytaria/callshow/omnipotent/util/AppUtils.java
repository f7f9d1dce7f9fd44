/*
 * Reads this app's versionName from the package manager through the application context, giving an
 * empty string when the name is null or the package lookup fails.
 */
package com.cytaria.callshow.omnipotent.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cytaria.callshow.omnipotent.app.WNApplication;

public class AppUtils {
    public static String getAppVersionName() {
        Context context = WNApplication.Companion.getCONTEXT();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
