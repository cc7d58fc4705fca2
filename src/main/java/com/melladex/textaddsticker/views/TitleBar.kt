/*
 * Inflates the shared status-bar layout into this RelativeLayout and makes its return image finish
 * the host screen.
 */
package com.melladex.textaddsticker.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.melladex.textaddsticker.R

class TitleBar(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_common_statubar, this)
        val ivReturn = findViewById<ImageView>(R.id.img_common_statubar_return)
        // The cast requires the view's context to be an Activity; any other context throws on
        // click.
        ivReturn.setOnClickListener { (context as Activity).finish() }
    }
}
