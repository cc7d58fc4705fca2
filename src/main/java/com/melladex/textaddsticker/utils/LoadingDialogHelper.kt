/*
 * Shows and hides a ProgressDialog fragment, an 86 dp square with light dimming, on a given
 * activity; the helper keeps the last dialog so hideLoading can dismiss it.
 */
package com.melladex.textaddsticker.utils

import androidx.fragment.app.FragmentActivity
import com.ixralio.common_library.utils.DensityUtils
import com.ixralio.map.base.BaseApplication
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.dialog.ProgressDialog

class LoadingDialogHelper {
    private var progressDialog: ProgressDialog? = null

    fun showLoading(activity: FragmentActivity, cancelable: Boolean = false, outAutoCancel: Boolean = false) {
        if (activity.isFinishing) {
            return
        }
        val size = DensityUtils.dp2px(BaseApplication.context, 86)
        val option = DialogOption(
            cancelable,
            outAutoCancel,
            width = size,
            height = size,
            dimAmount = 0.3f // 透明
        )
        progressDialog = ProgressDialog(option)
        activity.supportFragmentManager.beginTransaction()
            .add(progressDialog!!, "progress")
            .commitNowAllowingStateLoss()
    }

    fun hideLoading() {
        progressDialog?.dismissAllowingStateLoss()
        // Clearing the reference makes further hideLoading calls do nothing.
        progressDialog = null
    }
}
