/*
 * Typed get and put wrappers over one private preferences file; each call reads
 * CommonInitHelper.context, so it must be set before the first call.
 */
package com.ixralio.common_library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixralio.common_library.CommonInitHelper;

/**
 键值存储 (SharedPreferences), 上下文取自 CommonInitHelper.context
*/
public class SaveUtils {

    private static final String NAME = "common_library_save";

    /**
     * Looked up on each call; the framework caches SharedPreferences per name, so the file is not
     * reread every time.
     */
    private static SharedPreferences getPreferences() {
        return CommonInitHelper.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() returns at once and writes to disk in the background; a read right after already
        // sees the new value in memory.
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
