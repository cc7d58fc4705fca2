/*
 * Holds one process-wide MutableLiveData of BubbleBean that any code can set or observe.
 */
package com.melladex.textaddsticker.model.text

import androidx.lifecycle.MutableLiveData

import com.evrato.gifmaker.sticker.bean.BubbleBean

object TextDataManager {
    val bubbleBean = MutableLiveData<BubbleBean>()
}
