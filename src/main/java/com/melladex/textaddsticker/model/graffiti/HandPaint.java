/*
 * Contract for the strokes HandPaintView stores and replays: styling, the path, a MODE type code,
 * and drawing onto a given canvas.
 */
package com.melladex.textaddsticker.model.graffiti;

import android.graphics.Canvas;
import android.graphics.Path;

public interface HandPaint {
    public static final int MODE_NORMAL = 0x0000;
    public static final int MODE_ARROW=0x0001;
    public static final int MODE_ERASER=0x0002;

    void setColor(int color);

    int getWidth();

    void setWidth(int width);

    void setPath(Path path);

    Path getPath();

    int getType();


    void draw(Canvas canvas);
}
