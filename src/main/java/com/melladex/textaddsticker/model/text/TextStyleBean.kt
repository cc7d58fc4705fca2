/*
 * Pairs a StyleTemplateBean with a mutable selected flag; data class equality compares both
 * fields.
 */
package com.melladex.textaddsticker.model.text

import com.evrato.gifmaker.sticker.bean.StyleTemplateBean

data class TextStyleBean(
        var selected: Boolean,
        var styleTemplateBean: StyleTemplateBean
)
