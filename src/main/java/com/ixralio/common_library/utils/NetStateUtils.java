/*
 * Reports the active connection as one of four int codes, based on the NetworkInfo type of the
 * active network.
 */
package com.ixralio.common_library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
工具类
*/
public class NetStateUtils {

    /** 无网络 */
    public static final int NETWORK_NONE = 0;
    /** WIFI */
    public static final int NETWORK_WIFI = 1;
    /** 移动网络 */
    public static final int NETWORK_MOBILE = 2;
    /** 其他网络 */
    public static final int NETWORK_OTHER = 3;

    /**
     当前网络状态
     @param context 上下文
     @return 0 无网络, 1 WIFI, 2 移动网络, 3 其他
     */
    public static int getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network and a network not yet connected all
        // give NETWORK_NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any type besides Wi-Fi and mobile, such as Ethernet, falls to NETWORK_OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }
}
