/*
 * Common contract for an image filter with a display name, an index and a type.
 */
package com.melladex.textaddsticker.model.filter;

import android.graphics.Bitmap;

public interface Filter {
    Bitmap filterBitmap(Bitmap bitmap);
    String getFilterName();
    int getFilterIndex();
    int getType();
}
