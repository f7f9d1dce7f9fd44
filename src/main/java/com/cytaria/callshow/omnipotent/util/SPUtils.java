/*
 * A lazily made singleton over the "app_sp" SharedPreferences, opened with the application context
 * from WNApplication.
 */
package com.cytaria.callshow.omnipotent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytaria.callshow.omnipotent.app.WNApplication;

public class SPUtils {
    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils() {
        sp = WNApplication.Companion.getCONTEXT().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    public void put(String key, boolean value) {
        // apply writes to disk in the background, and the new value can be read back at once.
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
