/*
 * Stateless inline Context extensions that show toasts, start activities, fetch the layout
 * inflater, convert dp or sp to pixels and read the screen size from the display metrics.
 */
package com.melladex.textaddsticker.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * @des Ext
 */
inline fun Context.showToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, content, duration).show()
}

inline fun Context.openActivity(
    clazz: Class<out AppCompatActivity>,
    requestCode: Int? = null,
    intentFillter: Intent.() -> Unit
) {
    val intent = Intent(this@openActivity, clazz)
    val isActivity = this is Activity
    // A context that is not an Activity has no task of its own, so starting an activity from it
    // needs FLAG_ACTIVITY_NEW_TASK.
    if (!isActivity) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    intent.apply {
        intentFillter.invoke(this)
    }

    // A result is requested only when the receiver is an Activity; a requestCode passed from any
    // other context is dropped and a plain start is made.
    if (requestCode != null && isActivity) {
        (this as Activity).startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
}

inline val Context.layoutInflater: LayoutInflater get() {
    return getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
}

inline fun Context.dp2px(dp: Int): Int {
    val displayMetrics: DisplayMetrics = resources.displayMetrics
    // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, plus
    // 0.5 truncates to 8.
    return (dp * displayMetrics.density + 0.5f).toInt()
}

inline fun Context.sp2px(sp: Int): Int {
    val displayMetrics: DisplayMetrics = resources.displayMetrics
    return (sp * displayMetrics.scaledDensity + 0.5f).toInt()
}

inline fun Context.getScreenWidth() = resources.displayMetrics.widthPixels

inline fun Context.getScreenHeight() = resources.displayMetrics.heightPixels
