package com.ixralio.common_library.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 应用市场
*/
public class MarketUtils {

    /**
     * The class keeps no state, so one shared instance serves every caller.
     */
    private static final MarketUtils TOOLS = new MarketUtils();

    public static MarketUtils getTools() {
        return TOOLS;
    }

    /**
     打开本应用在应用市场的详情页
     @param context 上下文
     */
    public void startMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an Activity start the store screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
