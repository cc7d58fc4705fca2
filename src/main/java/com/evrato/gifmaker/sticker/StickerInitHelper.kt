/*
 * Holds one app-wide Context in a companion property, which init must set before anything reads
 * it.
 */
package com.evrato.gifmaker.sticker

import android.content.Context

class StickerInitHelper {
    companion object {
        // 全局 Context
        lateinit var context: Context

        fun init(context: Context) {
            this.context = context
        }
    }
}
