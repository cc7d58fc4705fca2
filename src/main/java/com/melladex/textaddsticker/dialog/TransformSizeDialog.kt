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
 * 文字大小: a slider in sp. textSize (set before show) is where it starts; sizeCallback gets the
 * user's changes (TransformSizeSeekBarListener).
 */
class TransformSizeDialog : BaseDialog(DialogOption(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    positionY = Gravity.BOTTOM,
    dimAmount = 0f
)) {

    var textSize = 0

    var sizeCallback: ((Int) -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_transform_size

    override fun initView(view: View) {
        view.findViewById<SeekBar>(R.id.sb_transform_size)!!
            .setOnSeekBarChangeListener(TransformSizeSeekBarListener(this))
    }

    override fun initData() {
        // The label is set too, as setProgress does not report a value the bar already holds.
        view?.findViewById<TextView>(R.id.tv_transform_size)!!.text = textSize.toString()
        view?.findViewById<SeekBar>(R.id.sb_transform_size)!!.progress = textSize
    }
}
