/*
 * Builds a closed arrow outline and fills it with the FILL style set here. The view stores the
 * path from drawArrow on this stroke and draws it.
 */
package com.melladex.textaddsticker.model.graffiti;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ArrowHandPaint extends HandPaintImpl {

    public ArrowHandPaint() {
        paint.setStyle(Paint.Style.FILL);
    }


    /**
     * 画带箭头的线段
     *
     * @param sx x开始坐标
     * @param sy y开始坐标
     * @param ex x结束坐标
     * @param ey y结束坐标
     * @param arrowWidth 箭头尺寸档位（0、5、10）
     */
    public Path drawArrow(float sx, float sy, float ex, float ey, int arrowWidth) {
        // Sizes other than 0, 5 and 10 keep the 20/5 defaults, the same as size 0.
        int height = 20;
        int width = 5;
        switch (arrowWidth) {
            case 0:
                height = 20;
                width = 5;
                break;
            case 5:
                height = 30;
                width = 8;
                break;
            case 10:
                height = 40;
                width = 11;
                break;
        }
        float dx = ex - sx;
        float dy = ey - sy;
        double len = Math.sqrt(dx * dx + dy * dy);
        float h = height;
        // 箭头底边中点：从终点沿线段回退箭头高度
        float baseX = (float) (ex - dx * h / len);
        float baseY = (float) (ey - h * dy / len);
        // bx, by run from the start point to the arrow base. Divided by baseLen they give a unit
        // direction, and its perpendicular (by, -bx) sets every side offset.
        float bx = baseX - sx;
        float by = baseY - sy;
        double baseLen = Math.sqrt(bx * bx + by * by);
        Path path = new Path();
        // The outline goes from the start to the inner and outer base corners on one side, then
        // the tip, then outer and inner on the other side, and closes at the start, so the shaft
        // tapers to a point. Example: (0,0) to (100,0) at size 5 gives base (70,0) and the points
        // (70,-8), (70,-16), (100,0), (70,16), (70,8).
        path.moveTo(sx, sy);
        double x0 = baseX;
        float w = width;
        // 线身半宽的垂直偏移
        double innerX = w * by / baseLen;
        double y0 = baseY;
        double innerY = w * bx / baseLen;
        path.lineTo((float) (x0 + innerX), (float) (y0 - innerY));
        // 箭头底边的垂直偏移（两倍半宽）
        float outer = width * 2;
        double outerX = by * outer / baseLen;
        double outerY = outer * bx / baseLen;
        path.lineTo((float) (x0 + outerX), (float) (y0 - outerY));
        path.lineTo(ex, ey);
        path.lineTo((float) (x0 - outerX), (float) (outerY + y0));
        path.lineTo((float) (x0 - innerX), (float) (y0 + innerY));
        path.close();
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public int getType() {
        return MODE_ARROW;
    }
}
