/*
 * Filter backed by PhotoProcessing and tagged with type 0, in which index 0 means no effect.
 */
package com.melladex.textaddsticker.model.filter;

import android.graphics.Bitmap;

import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

public class EditorFilter extends FilterImpl {
    public EditorFilter(String filterName, int filterIndex) {
        super(filterName, filterIndex);
        type = 0;
    }

    @Override
    public Bitmap filterBitmap(Bitmap bitmap) {
        // Index 0 hands back the same bitmap object; any other index goes to filterPhoto
        // unchanged.
        if (filterIndex == 0){
            return bitmap;
        }
        return PhotoProcessing.filterPhoto(bitmap,filterIndex);
    }
}
