/*
 * Plain freehand stroke that draws its path with the inherited paint and reports MODE_NORMAL.
 */
package com.melladex.textaddsticker.model.graffiti;

import android.graphics.Canvas;

public class NormalHandPaint extends HandPaintImpl {

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public int getType() {
        return MODE_NORMAL;
    }
}
