/*
 * A bottom sheet with two entries that do no work of their own. What each one does is left to
 * callbacks the caller sets before showing the sheet.
 */
package com.melladex.textaddsticker.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R

/**
 * The result screen's menu: 详情 and 分享. Each closes the sheet, then runs its callback.
 */
class ToolbarDialog : BaseDialog(DialogOption(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    positionY = Gravity.BOTTOM,
    dimAmount = 0.3f
)) {

    /**
     * Both callbacks are held only in this instance. If the FragmentManager rebuilds the dialog,
     * they start as null, and then a tap only closes the sheet.
     */
    private var infoCallback: (() -> Unit)? = null
    private var shareCallback: (() -> Unit)? = null

    fun setInfoCallback(callback: () -> Unit) {
        infoCallback = callback
    }

    fun setShareCallback(callback: () -> Unit) {
        shareCallback = callback
    }

    override fun getLayoutId() = R.layout.dialog_toolbar

    override fun initView(view: View) {
        view.findViewById<View>(R.id.tv_dialog_toolbar_info)!!.setOnClickListener {
            // For both entries the order is the same: the sheet is dismissed first, and only then
            // does the callback run.
            dismiss()
            infoCallback?.invoke()
        }
        view.findViewById<View>(R.id.tv_dialog_toolbar_share)!!.setOnClickListener {
            dismiss()
            shareCallback?.invoke()
        }
    }

    override fun initData() {}
}
