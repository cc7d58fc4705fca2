package com.ixralio.common_library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
工具类
*/
public class PackageUtils {

    /** 渠道名称在 manifest 中的 meta-data 键 */
    public static final String CHANNEL_KEY = "CHANNEL";

    /**
     应用名称
     @param context 上下文
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }

    /**
     版本号 (versionCode)
     @param context 上下文
     @return 版本号, 读取失败时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     渠道名称 (manifest meta-data CHANNEL)
     @param context 上下文
     @return 渠道名称, 没有时为 ""
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     渠道 (同 getChannelName)
     @param context 上下文
     */
    public static String getChannel(Context context) {
        return getChannelName(context);
    }
}
