/*
 * One bitmap transform step; ProcessChain accepts a step that returns its input unchanged.
 */
package com.melladex.textaddsticker.model.process

import android.graphics.Bitmap

interface Process {
    fun process(bitmap: Bitmap): Bitmap
}
