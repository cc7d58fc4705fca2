package com.valdano.library.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * A dialog built from a layout: the subclass names the layout, where the window sits (bottom or
 * centre), and finds its views and fills its data once the content is set.
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getRootView());
        Window window = getWindow();
        if (window != null) {
            if (isLocationBottom()) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
            }
        }
        initView();
        initData();
    }

    /**
     * The layout resource of the dialog's content.
     */
    protected abstract int getRootView();

    /**
     * True to show the dialog at the bottom of the screen at full width, false to centre it.
     */
    protected abstract boolean isLocationBottom();

    protected abstract void initView();

    protected abstract void initData();
}
