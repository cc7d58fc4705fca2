package com.melladex.textaddsticker.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R

/**
 * 透明度: two sliders (0-255), text and background, started from the "text_alpha" and
 * "back_alpha" arguments; each reports the user's changes through its own callback.
 */
class TransformAlphaDialog : BaseDialog(DialogOption(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    positionY = Gravity.BOTTOM,
    dimAmount = 0f
)) {

    var textAlphaCallback: ((Int) -> Unit)? = null
    var backAlphaCallback: ((Int) -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_transform_alpha

    override fun initView(view: View) {}

    override fun initData() {
        val view = requireView()
        bindSeekBar(view, R.id.sb_transform_text_alpha, R.id.tv_transform_text_alpha,
            arguments?.getInt("text_alpha", 255) ?: 255) { textAlphaCallback?.invoke(it) }
        bindSeekBar(view, R.id.sb_transform_back_alpha, R.id.tv_transform_back_alpha,
            arguments?.getInt("back_alpha", 255) ?: 255) { backAlphaCallback?.invoke(it) }
    }
}

/**
 * Puts value on the bar and its label, then keeps the label in step and hands the user's changes
 * (not programmatic ones) to onUserChange.
 */
internal fun bindSeekBar(root: View, seekBarId: Int, labelId: Int, value: Int, onUserChange: (Int) -> Unit) {
    val seekBar = root.findViewById<SeekBar>(seekBarId)!!
    val label = root.findViewById<TextView>(labelId)!!
    seekBar.progress = value
    label.text = value.toString()
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            label.text = progress.toString()
            if (fromUser) onUserChange(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    })
}
