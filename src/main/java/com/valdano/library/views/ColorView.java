package com.valdano.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a plain view showing its background colour.
 */
public class ColorView extends View {

    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
