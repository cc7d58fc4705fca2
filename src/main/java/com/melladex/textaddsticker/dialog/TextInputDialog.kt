/*
 * Collects text in a full-width panel at the bottom of the screen and hands it to inputCallback
 * when the user confirms. initView wires the keyboard, focus and button handling. initData
 * pre-fills the field from the "content" argument. Confirming with an empty field shows a toast
 * and closes without calling back. With no callback set, the confirm button does nothing and the
 * dialog stays open.
 */
package com.melladex.textaddsticker.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.utils.showToast

class TextInputDialog : BaseDialog {

    constructor(dialogOption: DialogOption) : super(dialogOption)

    /**
     * The default look fills the width, wraps its height, sits at the bottom with a 0.3 dim, and
     * closes on an outside touch.
     */
    constructor() : super(DialogOption(
        dismissWhenTouchOutSize = true,
        shouldEditText = true,
        width = ViewGroup.LayoutParams.MATCH_PARENT,
        height = ViewGroup.LayoutParams.WRAP_CONTENT,
        positionY = Gravity.BOTTOM,
        dimAmount = 0.3f
    ))

    override fun getLayoutId() = R.layout.dialog_text_input

    var inputCallback : InputCallback? = null

    override fun initView(view: View) {
        // The focus and keyboard request is posted so it runs after the view is attached;
        // showSoftInput on a view that is not yet ready may be ignored.
        this.view?.findViewById<EditText>(R.id.edit_text_input)!!.post {
            this.view?.findViewById<EditText>(R.id.edit_text_input)!!.requestFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(this.view?.findViewById<EditText>(R.id.edit_text_input), 0)
        }

        // The keyboard is hidden whenever the field loses focus, so it does not stay up without a
        // target.
        this.view?.findViewById<EditText>(R.id.edit_text_input)!!.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        this.view?.findViewById<ImageView>(R.id.img_ext_input_cancle)!!.setOnClickListener {
            dismiss()
        }

        this.view?.findViewById<ImageView>(R.id.img_ext_input_ok)!!.setOnClickListener {
            if (inputCallback!=null){
                val content = this.view!!.findViewById<EditText>(R.id.edit_text_input).text.toString()
                if(TextUtils.isEmpty(content)){
                    requireContext().showToast("请输入内容")
                    dismiss()
                    return@setOnClickListener
                }
                inputCallback!!.call(content)
                dismiss()
            }
        }
    }

    override fun initData() {
        arguments?.let {
            val content = it.getString("content")
            view?.findViewById<EditText>(R.id.edit_text_input)!!.setText(content)
            // This puts the cursor after the pre-filled text; a null content gives position 0.
            view?.findViewById<EditText>(R.id.edit_text_input)!!.setSelection(content?.length?:0)
        }
    }

    interface InputCallback{
        fun call(content:String)
    }

}
