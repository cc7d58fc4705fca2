package com.melladex.textaddsticker.model.clip;

import android.content.Context;
import android.graphics.Paint;

/**
 * Paints of the crop box.
 */
public class PaintUtil {

    /**
     * Translucent black that dims the picture outside the crop box.
     */
    public static Paint newBackgroundPaint(Context context) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xB0000000);
        return paint;
    }
}
