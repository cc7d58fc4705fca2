package com.melladex.textaddsticker.dialog

import android.graphics.Typeface

import com.xinlan.imageeditlibrary.dragon.TextTypeface

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TransformTypefaceLoader(private val dialog:TransformTypefaceDialog, private val textTypeface: TextTypeface) {

    /**
     * Caches the Typeface in textTypeface.tf, so it is created once; type 0 loads a file path,
     * type 1 an asset path, on the IO dispatcher; a font with no Typeface yet (a server font still
     * downloading) falls back to the default typeface.
     */
    suspend fun load(){
        val typeface = withContext(Dispatchers.IO){
            if (textTypeface.tf == null){
                if (textTypeface.type == TextTypeface.TYPE_LOCAL){
                    textTypeface.tf = Typeface.createFromFile(File(textTypeface.address))
                }else if (textTypeface.type == TextTypeface.TYPE_ASSET){
                    textTypeface.tf = Typeface.createFromAsset(dialog.requireContext().assets,textTypeface.address)
                }
            }
            textTypeface.tf
        }
        // The callback and dismiss run back on the caller's dispatcher.
        dialog.typefaceCallback?.invoke(typeface ?: Typeface.DEFAULT)
        dialog.dismiss()
    }

}
