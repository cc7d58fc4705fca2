/*
 * A bottom sheet that edits four padding values together, reusing bindSeekBar for each slider. All
 * four sliders report through one lambda. That lambda ignores the value it is handed and reads all
 * four bars again, so the caller always receives a complete set.
 */
package com.melladex.textaddsticker.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R

/**
 * 边距: four sliders in dp started from the "left", "top", "right", "bottom" arguments; any
 * user change reports all four through paddCallback.
 */
class TransformPaddingDialog : BaseDialog(DialogOption(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    positionY = Gravity.BOTTOM,
    dimAmount = 0f
)) {

    var paddCallback: ((left: Int, top: Int, right: Int, bottom: Int) -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_transform_padding

    override fun initView(view: View) {}

    override fun initData() {
        val view = requireView()
        // The bars are looked up on each call. For example, dragging top to 12 while the others
        // sit at 4 reports (4, 12, 4, 4).
        val report: (Int) -> Unit = {
            paddCallback?.invoke(
                view.findViewById<SeekBar>(R.id.sb_transform_padding_left)!!.progress,
                view.findViewById<SeekBar>(R.id.sb_transform_padding_top)!!.progress,
                view.findViewById<SeekBar>(R.id.sb_transform_padding_right)!!.progress,
                view.findViewById<SeekBar>(R.id.sb_transform_padding_bottom)!!.progress
            )
        }
        // Each bar starts at 0 when its key is missing or there is no arguments bundle. Setting
        // the start value does not fire report, because bindSeekBar passes on only changes made by
        // the user.
        bindSeekBar(view, R.id.sb_transform_padding_left, R.id.tv_transform_padding_left,
            arguments?.getInt("left") ?: 0, report)
        bindSeekBar(view, R.id.sb_transform_padding_top, R.id.tv_transform_padding_top,
            arguments?.getInt("top") ?: 0, report)
        bindSeekBar(view, R.id.sb_transform_padding_right, R.id.tv_transform_padding_right,
            arguments?.getInt("right") ?: 0, report)
        bindSeekBar(view, R.id.sb_transform_padding_bottom, R.id.tv_transform_padding_bottom,
            arguments?.getInt("bottom") ?: 0, report)
    }
}
