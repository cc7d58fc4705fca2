/*
 * Shows short or long toast messages from any thread by posting the work to a Handler on the main
 * looper. One Toast is created on first use and reused after that, with its text and duration
 * replaced on each call.
 */
package com.ai.cwf.unrar;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Created lazily inside the posted Runnable, so it is only ever touched on the main thread.
     */
    private static Toast mToast;
    private static Handler mHandler;

    public static void show(CharSequence msg){
        show( msg, false);
    }
    public static void show(final CharSequence msg, final boolean timeLong){
        if(mHandler==null){
            mHandler = new Handler(Looper.getMainLooper());
        }
        if(mHandler!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mToast==null){
                        mToast = Toast.makeText(App.getInstance(),
                                msg,
                                timeLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT
                        );
                    }else{
                        // Reusing the existing Toast updates it in place instead of stacking a new
                        // one.
                        mToast.setDuration(timeLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                        mToast.setText(msg);
                    }
                    mToast.show();
                }
            });
        }
    }
}
