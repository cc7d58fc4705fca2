/*
 * An eraser stroke. A transparent paint with DST_IN keeps destination pixels only where the source
 * has alpha, so pixels the stroke covers become fully transparent on the canvas it draws to.
 */
package com.melladex.textaddsticker.model.graffiti;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraserHandPaint extends HandPaintImpl {

    public EraserHandPaint() {
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public int getType() {
        return MODE_ERASER;
    }
}
