/*
 * Plain holder for one text-effect preset, read by SpecialEffectView.processPaint.
 */
package com.melladex.textaddsticker.model.text

import android.graphics.Color

import com.evrato.gifmaker.sticker.bean.BlurredBean
import com.evrato.gifmaker.sticker.bean.ShadowBean
import com.evrato.gifmaker.sticker.bean.StrokeBean

/**
 * A null shadowBean, strokeBean or blurredBean leaves that effect off; textAlpha is used as a
 * paint alpha from 0 to 255.
 */
class SpecialEffectBean(var textColor: Int = Color.BLACK,
                        var textBold: Boolean = false,
                        var textAlpha: Int = 255,
                        var shadowBean: ShadowBean? = null,
                        var strokeBean: StrokeBean? = null,
                        var blurredBean: BlurredBean? = null)
