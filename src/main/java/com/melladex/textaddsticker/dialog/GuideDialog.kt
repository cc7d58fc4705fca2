/*
 * Shows a first-run consent dialog that names the app and links to the two agreements. initData
 * builds the text and makes each agreement title a tap target that opens ProtocolActivity with
 * type 0 or 1. initView sends the quit and submit taps to onConfirmListener after dismissing.
 * onResume makes the view focused and consumes the Back key press, so leaving the dialog depends
 * on the two buttons.
 */
package com.melladex.textaddsticker.dialog

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import com.ixralio.common_library.utils.DensityUtils
import com.ixralio.map.base.BaseApplication
import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.activities.ProtocolActivity
import kotlinx.android.synthetic.main.dialog_guide.*

/**
 * @description: 引导弹窗
 */
class GuideDialog (dialogOption: DialogOption = DialogOption(false,
                                          false,
                                          DensityUtils.dp2px(BaseApplication.context,300),
                                          ViewGroup.LayoutParams.WRAP_CONTENT,
                                          dimAmount = 0.3f)):
    BaseDialog(dialogOption) {

    // The host implements this to learn which button closed the dialog: confirm for submit and
    // quit for quit.
    interface OnConfirmListener {

        fun confirm()

        fun quit()

    }
    var onConfirmListener: OnConfirmListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_guide

    override fun initData() {
        // 获取应用名称
        val appName = getApplicationLabel()

        // 展示隐私政策内容
        val spannableString = SpannableStringBuilder()
        spannableString.append("欢迎您使用")
        spannableString.append(appName)
        spannableString.append("!我们将通过《用户协议》和《隐私协议》帮助您了解我们收集、使用、存储和共享个人信息的情况，了解您的相关权利。为了方便您的使用，我们需要申请相机、存储和设备信息权限。")
        spannableString.append("如您同意，请点击下方按钮以接受我们的服务。")
        // 《用户协议》位于 "欢迎您使用"(5) + 应用名 + "!我们将通过"(6) 之后
        val index01_start  = appName!!.length + 5 + 6
        val index01_end   = index01_start + 6
        // Adding 1 skips the single joining character between the two titles, so the example
        // continues with 22 to 28 for the privacy title.
        val index02_start = index01_end + 1
        val index02_end =  index02_start + 6

        val clickableSpan1 = object : ClickableSpan(){
            override fun onClick(widget: View) {
                val intent = Intent(requireContext(), ProtocolActivity::class.java)
                intent.putExtra("type",0)
                requireContext().startActivity(intent)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = requireContext().resources.getColor(R.color.color_theme)
                ds.isUnderlineText = false
            }
        }
        val clickableSpan2 = object : ClickableSpan(){
            override fun onClick(widget: View) {
                val intent = Intent(requireContext(), ProtocolActivity::class.java)
                intent.putExtra("type",1)
                requireContext().startActivity(intent)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = requireContext().resources.getColor(R.color.color_theme)
                ds.isUnderlineText = false
            }
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link. The spans
        // only line up while the appended sentences keep their current lengths.
        spannableString.setSpan(clickableSpan1, index01_start, index01_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickableSpan2, index02_start, index02_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 使用TextView显示文本
        tv_dialog_guide_content.text = spannableString
        // LinkMovementMethod is what lets the TextView send taps to the ClickableSpans, and
        // setting the highlight color to transparent hides the press highlight.
        tv_dialog_guide_content.movementMethod = LinkMovementMethod.getInstance()
        tv_dialog_guide_content.highlightColor = 0x00000000
    }

    override fun initView(view: View) {
        tv_dialog_guide_quit.setOnClickListener {
            dismiss()
            onConfirmListener?.quit()
        }
        tv_dialog_guide_submit.setOnClickListener {
            dismiss()
            onConfirmListener?.confirm()
        }
    }

    // The view must be focusable and hold focus to receive key events. The listener returns true
    // only for the press-down of Back, which consumes it, while every other key passes on.
    override fun onResume() {
        super.onResume()
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { _, keyCode, event ->
            event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    // Returns the label from PackageManager. If the package lookup or the cast to String throws,
    // it falls back to a fixed default name.
    private fun getApplicationLabel(): String? {
        return try {
            val packageManager: PackageManager = requireContext().packageManager
            val packageInfo: PackageInfo = packageManager.getPackageInfo(requireContext().packageName, 0)
            packageInfo.applicationInfo.loadLabel(packageManager) as String?
        } catch (e: Exception) {
            e.printStackTrace()
            "图片加文字"
        }
    }
}
