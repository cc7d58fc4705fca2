/*
 * Shows a rating prompt with one of three messages picked at random. A single onClick handles all
 * three buttons. Thumb opens the app market through MarketUtils, negative opens FeedbackActivity,
 * and cancel does nothing more, and each of the three then dismisses the dialog.
 */
package com.melladex.textaddsticker.dialog

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import com.ixralio.common_library.utils.DensityUtils
import com.ixralio.common_library.utils.MarketUtils
import com.ixralio.map.base.BaseApplication
import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.activities.FeedbackActivity
import kotlinx.android.synthetic.main.dialog_comment.*

import java.util.Random

/**
 * @description: 评论弹窗
 */
class CommentDialog :
    BaseDialog(DialogOption(false, false, DensityUtils.dp2px(BaseApplication.context, 320), ViewGroup.LayoutParams.WRAP_CONTENT, dimAmount = 0.3f)),
    View.OnClickListener {
    companion object{
        const val STRATEGY_NULL = 0
        const val STRATEGY_THUMB = 1
        const val STRATEGY_NEGATIVE = 2
        const val STRATEGY_IGNORE = 3

    }
    override fun getLayoutId(): Int = R.layout.dialog_comment

    override fun initData() {

    }
    override fun initView(view: View) {
        val comments = arrayOf("据说长得好看的人都喜欢给好评~", "客官，给个好评呗~",  "官人，今遭好评，来日暴富哇！")
        // nextInt(3) returns 0, 1 or 2, which matches the three entries in comments, so the bound
        // must follow the array size if entries are added or removed.
        val index = Random().nextInt(3)
        tv_dialog_comment_content.text = comments[index]
        tv_dialog_comment_thumb.setOnClickListener (this)
        tv_dialog_comment_negative.setOnClickListener(this)
        tv_dialog_comment_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or an id outside these three falls through with no action, and the dialog
        // stays open.
        when(v?.id){
            R.id.tv_dialog_comment_thumb -> {
                // 跳转市场
                MarketUtils.getTools().startMarket(requireContext())
                dismiss()
            }
            R.id.tv_dialog_comment_negative -> {
                // 进入反馈页面
                requireContext().startActivity(Intent(requireContext(), FeedbackActivity::class.java))
                dismiss()
            }
            R.id.tv_dialog_comment_cancel -> {
                dismiss()
            }
        }
    }
}
