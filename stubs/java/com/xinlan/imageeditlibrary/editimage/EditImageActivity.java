// Stand-in for the outside image-edit library's EditImageActivity (com.xinlan.imageeditlibrary.editimage),
// which no registry serves; written from its callers (dragon/SaveMixStickerTask hands it to the StickerTask
// stand-in, which needs the view showing the edited picture to map screen stickers onto its pixels).
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class EditImageActivity extends Activity {
    /**
     * Shows the picture being edited; its image matrix maps the picture's pixels onto the screen.
     */
    public ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        setContentView(imageView);
    }
}
