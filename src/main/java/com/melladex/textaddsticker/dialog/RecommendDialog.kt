/*
 * Asks the user to recommend the app and, on confirm, opens the system share chooser with a
 * plain-text message, then closes. Cancel only dismisses. The message is built from the app name
 * and a saved share address. Without an address it points the reader to the app market; with one
 * it appends the address.
 */
package com.melladex.textaddsticker.dialog

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.valdano.library.utils.DensityUtils
import com.ixralio.common_library.utils.PackageUtils
import com.ixralio.common_library.utils.SaveUtils
import com.ixralio.identification.utils.SaveConstants
import com.ixralio.map.base.BaseApplication
import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R

class RecommendDialog : BaseDialog(DialogOption(
    dismissWhenTouchOutSize = false,
    shouldEditText = false,
    width = DensityUtils.dp2px(BaseApplication.context, 269),
    height = DensityUtils.dp2px(BaseApplication.context, 285),
    dimAmount = 0.3f
)){
    override fun getLayoutId() = R.layout.dialog_recommend

    override fun initView(view: View) {
        this.view?.findViewById<TextView>(R.id.tv_dialog_recommend_cancel)!!.setOnClickListener { dismiss()}
        this.view?.findViewById<TextView>(R.id.tv_dialog_recommend_confirm)!!.setOnClickListener {
            share()
            dismiss()
        }
    }

    /**
     * The saved address is read with an empty default, so a missing entry and an empty one both
     * get the app-market wording.
     */
    private fun share(){
        val address: String = SaveUtils.getString(SaveConstants.SHARE_ADDRESS,"")
        if (TextUtils.isEmpty(address)){
            shareText("我发现一个好用的图片编辑软件,请前往应用市场搜索试试吧："+ PackageUtils.getAppName(requireContext())+"。")
        }else{
            shareText("我发现一个好用的图片编辑软件："+ PackageUtils.getAppName(requireContext())+",快来试试吧！"+address)
        }
    }

    override fun initData() {

    }

    /**
     * 分享文字
     */
    fun shareText( text: String) {
        // ACTION_SEND with text/plain and EXTRA_TEXT lets any app that accepts shared text receive
        // the message. createChooser makes the picker appear every time, even when a default app
        // is set.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, "分享到"))
    }

}
