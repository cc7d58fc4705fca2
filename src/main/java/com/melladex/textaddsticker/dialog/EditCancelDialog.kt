/*
 * Asks the user to confirm leaving the editor. Cancel just closes the dialog, and confirm closes
 * it and then runs exitCallback if one was set.
 */
package com.melladex.textaddsticker.dialog

import android.view.View
import android.view.ViewGroup

import com.evrato.gifmaker.sticker.utils.DensityUtils
import com.ixralio.map.base.BaseApplication
import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import kotlinx.android.synthetic.main.dialog_edit_cancel.*

/**
 * 取消弹窗
 */

class EditCancelDialog : BaseDialog(DialogOption(true, true,
                                                 DensityUtils.dp2px(BaseApplication.context, 300),
                                                 ViewGroup.LayoutParams.WRAP_CONTENT,
                                                 dimAmount = 0.3f)) {

    // Set by the caller before the dialog is shown. If it is null, confirm only dismisses the
    // dialog.
    var exitCallback: (() -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_edit_cancel

    override fun initData() {}

    override fun initView(view: View) {
        // 取消
        tv_edit_cancel_cancel.setOnClickListener {
            dismiss()
        }

        // 确定
        tv_edit_cancel_certain.setOnClickListener {
            // The dialog is dismissed first, so the callback runs with the dialog already closing,
            // even if the callback finishes the screen.
            dismiss()
            exitCallback?.invoke()
        }
    }
}
