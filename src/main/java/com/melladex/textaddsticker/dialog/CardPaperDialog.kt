/*
 * Shows a dialog where the user picks a card size and then opens CardPaperActivity with it. The
 * radio group does not set the size itself. It writes preset numbers into the width and height
 * fields, and their text watchers turn those fields into picture_width and picture_height. Confirm
 * reads those two fields, refuses a zero in either, and otherwise passes both numbers to
 * CardPaperActivity.startActivity before dismissing.
 */
package com.melladex.textaddsticker.dialog

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup

import com.ixralio.common_library.utils.DensityUtils
import com.ixralio.map.base.BaseApplication
import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.activities.CardPaperActivity
import com.melladex.textaddsticker.utils.toast
import kotlinx.android.synthetic.main.dialog_card_pager.*

/**
 * 卡纸尺寸弹窗
 */

class CardPaperDialog : BaseDialog(DialogOption(
    true,
    true,
    DensityUtils.dp2px(BaseApplication.context, 320),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    dimAmount = 0.3f
)) {
    // Starts at the vertical preset, 1080 by 1920, so confirm has a usable size before any field
    // is edited. Each field stays at this value until its text watcher fires.
    var picture_width = 1080
    var picture_height = 1920

    override fun getLayoutId() = R.layout.dialog_card_pager

    override fun initData() {}

    override fun initView(view: View) {
        // Each preset only calls setText. The size fields change because the text watchers below
        // react to that text, so vertical ends up as 1080 by 1920 and horizontal as 1920 by 1080.
        rg_dialog_card_pager_type.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_dialog_card_pager_vertical -> {
                    // Both fields give up focus for the fixed presets, so no field is left active
                    // with a cursor after its text is replaced.
                    edit_dialog_card_pager_width.clearFocus()
                    edit_dialog_card_pager_height.clearFocus()
                    edit_dialog_card_pager_width.setText("1080")
                    edit_dialog_card_pager_height.setText("1920")
                }
                R.id.rb_dialog_card_pager_horizontal -> {
                    edit_dialog_card_pager_width.clearFocus()
                    edit_dialog_card_pager_height.clearFocus()
                    edit_dialog_card_pager_width.setText("1920")
                    edit_dialog_card_pager_height.setText("1080")
                }
                // The custom option fills both fields with 512, so both sizes start nonzero, and
                // it focuses the width field for typing.
                R.id.rb_dialog_card_pager_custom -> {
                    edit_dialog_card_pager_width.requestFocus()
                    edit_dialog_card_pager_width.setText("512")
                    edit_dialog_card_pager_height.setText("512")
                    // Moves the cursor to the end of the width text, which is index 3 for "512",
                    // so typing appends to the number.
                    edit_dialog_card_pager_width.setSelection(edit_dialog_card_pager_width.text.toString().length)
                }
                else -> {}
            }
        }

        // 监听长宽输入
        edit_dialog_card_pager_width.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field, or a number too long for an Int, maps to 0, and the confirm button
                // treats 0 as "no size entered".
                picture_width = if(TextUtils.isEmpty(s)) {
                    0
                } else {
                    s.toString().toIntOrNull() ?: 0
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        edit_dialog_card_pager_height.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same rule as width: an empty or too long field becomes 0 and confirm rejects it.
                picture_height = if(TextUtils.isEmpty(s)) {
                    0
                } else {
                    s.toString().toIntOrNull() ?: 0
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // 关闭
        tv_dialog_card_pager_cancel.setOnClickListener {
            dismiss()
        }

        // 确认按钮
        tv_dialog_card_pager_confirm.setOnClickListener {
            // A field cleared to empty (or too long) leaves 0 here, so confirm stops and shows a toast instead
            // of opening the editor.
            if(picture_width == 0 || picture_height == 0) {
                "请输入合理尺寸".toast()
                return@setOnClickListener
            }

            // Passes the current field values, such as 1920 and 1080 after choosing horizontal,
            // and dismisses the dialog only after the activity has been started.
            CardPaperActivity.startActivity(requireContext(), picture_width, picture_height)
            dismiss()
        }
    }

    fun add() {}


}
