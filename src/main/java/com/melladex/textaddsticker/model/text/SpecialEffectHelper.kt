/*
 * Builds the fixed list of text-effect presets. Each read of specialEffects creates a new list of
 * new beans, so changing a bean in one list leaves every other list as it was.
 */
package com.melladex.textaddsticker.model.text

import android.graphics.Color

import com.evrato.gifmaker.sticker.bean.BlurredBean
import com.evrato.gifmaker.sticker.bean.ShadowBean
import com.evrato.gifmaker.sticker.bean.StrokeBean

object SpecialEffectHelper {
    val specialEffects: List<SpecialEffectBean>
        get() {
            // The order of adds fixes each preset's index: stroke, two shadows, hollow, blur,
            // plain color, then color with shadow, seven in all.
            val list: MutableList<SpecialEffectBean> = ArrayList()
            //描边
            var specialEffectBean = SpecialEffectBean(
                Color.parseColor("#974AC3"),
                textBold = true,
                strokeBean = StrokeBean(
                    Color.parseColor("#666666"),
                    1f
                )
            )
            list.add(specialEffectBean)
            //阴影
            specialEffectBean = SpecialEffectBean(
                Color.parseColor("#C051FF"),
                shadowBean = ShadowBean(
                    2f, Color.parseColor("#666666"),
                    5f, 5f
                )
            )
            list.add(specialEffectBean)
            specialEffectBean = SpecialEffectBean(
                Color.parseColor("#51FFFD"),
                shadowBean = ShadowBean(
                    10f, Color.parseColor("#C051FF"),
                    -10f, -10f
                )
            )
            list.add(specialEffectBean)
            //空心
            specialEffectBean = SpecialEffectBean(
                Color.WHITE,
                strokeBean = StrokeBean(
                    Color.parseColor("#333333"),
                    1f
                )
            )
            // The hollow look comes from white fill plus the stroke that SpecialEffectView draws
            // over it.
            list.add(specialEffectBean)
            //模糊
            specialEffectBean = SpecialEffectBean(
                Color.BLACK,
                blurredBean = BlurredBean(50f)
            )
            // The single value given to BlurredBean becomes the BlurMaskFilter radius in
            // SpecialEffectView.
            list.add(specialEffectBean)
            // No effect beans are set, so the view clears the shadow and mask filter and draws no
            // outline for this preset.
            specialEffectBean = SpecialEffectBean(
                Color.parseColor("#FF5D96")
            )
            list.add(specialEffectBean)
            specialEffectBean = SpecialEffectBean(
                Color.parseColor("#FF5D96"),
                shadowBean = ShadowBean(
                    3f, Color.parseColor("#28C0FF"),
                    -10f, -10f
                )
            )
            list.add(specialEffectBean)
            return list
        }
}
