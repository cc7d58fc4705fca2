/*
 * Shows the seek bar's progress in the size dialog's label and reports only changes the user makes
 * to sizeCallback.
 */
package com.melladex.textaddsticker.dialog

import android.widget.SeekBar
import android.widget.TextView

import com.melladex.textaddsticker.R

class TransformSizeSeekBarListener(private val dialog: TransformSizeDialog) :SeekBar.OnSeekBarChangeListener{

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        dialog.view?.findViewById<TextView>(R.id.tv_transform_size)!!.setText(progress.toString())
        // Progress set from code updates the label but skips the callback, so it reports no size.
        if (!fromUser) return
        dialog.sizeCallback?.invoke(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
