package com.ai.cwf.unrar;

import android.content.Context;

/**
 * The running application, for this package's code that has no Context of its own (ToastUtils).
 * Whoever starts the app calls init once; until then getInstance() is null.
 */
public class App {

    private static Context instance;

    public static void init(Context context) {
        instance = context.getApplicationContext();
    }

    public static Context getInstance() {
        return instance;
    }
}
