/*
 * Forwards a color chosen in the picker to the TransformBackDialog's colorCallback, then closes
 * the picker and that dialog.
 */
package com.melladex.textaddsticker.dialog

import com.valdano.library.dialog.ColorPickerDialog

class TransformBackPickCallback(private val dialog:TransformBackDialog, private val colorPickerDialog: ColorPickerDialog) :
    ColorPickerDialog.ColorPickerCallback {
    override fun onColorSelected(pColor: Int) {
        dialog.colorCallback?.invoke(pColor)
        colorPickerDialog.dismiss()
        dialog.dismiss()
    }
}
