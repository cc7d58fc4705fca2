package com.ixralio.map.base

import android.view.Gravity
import android.view.ViewGroup

/**
 * How BaseDialog shows its window. width/height in px or MATCH_PARENT/WRAP_CONTENT; positionY is the window's
 * gravity; dimAmount dims what lies behind the dialog.
 */
class DialogOption(
    val cancelable: Boolean = true,
    val dismissWhenTouchOutSize: Boolean = true,
    val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    val shouldEditText: Boolean = false,
    val positionY: Int = Gravity.CENTER,
    val dimAmount: Float = 0.5f
)
