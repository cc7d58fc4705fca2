/*
 * Shows the string as a toast, short by default, through the application context.
 */
package com.melladex.textaddsticker.utils

import android.content.Context
import android.widget.Toast
import com.ixralio.map.base.BaseApplication

fun String.toast(context: Context = BaseApplication.context, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, this, duration).show()
}
