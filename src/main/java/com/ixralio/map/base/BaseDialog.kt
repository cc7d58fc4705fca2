/*
 * Gives every dialog of the app one base for its window setup. A subclass supplies the layout and
 * its two init steps, and the DialogOption passed to the constructor decides the rest. The option
 * is read twice: in onCreate for cancelability, and in onStart, once the dialog's window exists,
 * for its size, gravity, dim and keyboard.
 */
package com.ixralio.map.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/**
 * A DialogFragment laid out from getLayoutId() and shown as its DialogOption says. initView(view) and initData()
 * run from onViewCreated, when the fragment's view is set.
 */
abstract class BaseDialog(val option: DialogOption) : DialogFragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the title bar, so the inflated layout fills the whole window.
        setStyle(STYLE_NO_TITLE, 0)
        isCancelable = option.cancelable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        // setCanceledOnTouchOutside(true) would make a not cancelable dialog cancelable again
        dialog.setCanceledOnTouchOutside(option.cancelable && option.dismissWhenTouchOutSize)
        val window = dialog.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This runs on every onStart, so the size, gravity and dim are set again each time the
        // dialog becomes visible.
        window.setLayout(option.width, option.height)
        window.setGravity(option.positionY)
        window.setDimAmount(option.dimAmount)
        if (option.shouldEditText) {
            // Clearing these flags lets the window take focus and the soft keyboard, so an
            // EditText in it can be typed into.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }
}
