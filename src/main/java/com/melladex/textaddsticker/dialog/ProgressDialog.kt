/*
 * Shows a small modal spinner dialog whose progress image rotates for as long as the dialog's view
 * exists. initData creates the animator and keeps it in the animator field, and onDestroyView
 * cancels it through that field.
 */
package com.melladex.textaddsticker.dialog

import android.animation.ObjectAnimator
import android.view.View

import com.ixralio.common_library.utils.DensityUtils
import com.ixralio.map.base.BaseApplication
import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R

class ProgressDialog : BaseDialog {
    private var animator: ObjectAnimator? = null

    constructor(dialogOption: DialogOption) : super(dialogOption)

    /**
     * The default look is a fixed 86dp square with a 0.3 dim, and touching outside does not close
     * it.
     */
    constructor() : super(DialogOption(
        dismissWhenTouchOutSize = false,
        shouldEditText = false,
        width = DensityUtils.dp2px(BaseApplication.context, 86),
        height = DensityUtils.dp2px(BaseApplication.context, 86),
        dimAmount = 0.3f
    ))

    override fun getLayoutId() = R.layout.dialog_progress

    override fun initView(view: View) {

    }

    override fun initData() {
        // Spins the progress image one full turn, repeated endlessly, from when data is set up
        // until the dialog's view is destroyed.
        animator = ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.img_dialog_progress),"rotation",0f,360f).apply {
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    /**
     * An INFINITE animator never ends on its own, so cancelling it here is what stops it once the
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        animator?.cancel()
    }

}
