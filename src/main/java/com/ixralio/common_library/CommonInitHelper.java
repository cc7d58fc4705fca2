/*
 * Keeps one application-wide Context in a static field, set by init.
 */
package com.ixralio.common_library;

import android.content.Context;

public class CommonInitHelper {

    public static Context context;

    public static void init(Context context) {
        CommonInitHelper.context = context;
    }

}
