/*
 * Shows animation templates in a RecyclerView, each row with the bean's name and an icon whose
 * asset URI is looked up by that name and loaded with Glide. Tapping a row passes that bean's
 * convert value to onItemClickListener, if one is set. The gradient list and the name-to-icon map
 * are each built once, when the adapter is constructed, and bindings only read from them.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.AnimationBean
import com.melladex.textaddsticker.bean.Convert
import com.melladex.textaddsticker.utils.GradientUtils
import com.melladex.textaddsticker.utils.layoutInflater
import kotlinx.android.synthetic.main.item_animation_template.view.*

class AnimationTemplateAdapter(val context: Context, val datas: List<AnimationBean>) : RecyclerView.Adapter<AnimationTemplateAdapter.AnimationTemplateHolder>(){
    private val layoutInflater =context.layoutInflater
    // Read only by onBindViewHolder, which takes the position modulo its size.
    private val gradientDrawables = GradientUtils.getGradients()
    // Built once per adapter, so binding does a map lookup instead of rebuilding the table for
    // every row.
    private val mapping = getMapping()

    // Optional callback, and nothing happens on tap while it is null; it receives the convert
    // value of the bean bound to the tapped row.
    var onItemClickListener:((Convert) -> Unit)?=null


    class AnimationTemplateHolder(view: View) : RecyclerView.ViewHolder(view)

    // Keys must equal AnimationBean.name exactly, including the hyphenated forms; a name with no
    // entry makes the lookup in onBindViewHolder yield null for Glide to load.
    fun getMapping(): Map<String, String> {
        val map = HashMap<String, String>()
        map["位移-左"] = "file:///android_asset/animation/icon_animation_translate_left.png"
        map["位移-右"] = "file:///android_asset/animation/icon_animation_translate_right.png"
        map["位移-上"] = "file:///android_asset/animation/icon_animation_translate_top.png"
        map["位移-下"] = "file:///android_asset/animation/icon_animation_translate_bottom.png"
        map["旋转"] = "file:///android_asset/animation/icon_animation_rotate.png"
        map["透明"] = "file:///android_asset/animation/icon_animation_alpha.png"
        map["缩放-横"] = "file:///android_asset/animation/icon_animation_scale_horizontal.png"
        map["缩放-竖"] = "file:///android_asset/animation/icon_animation_scale_vertical.png"
        map["缩放"] = "file:///android_asset/animation/icon_animation_scale.png"
        map["若隐若现"] = "file:///android_asset/animation/icon_animation_ryrx.png"
        map["循序渐进"] = "file:///android_asset/animation/icon_animation_xxjj.png"
        map["绽放"] = "file:///android_asset/animation/icon_animation_zf.png"
        map["组合"] = "file:///android_asset/animation/icon_animation_combine.png"
        map["跑马灯"] = "file:///android_asset/animation/icon_animation_pmd.png"
        return map
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimationTemplateHolder {
        return AnimationTemplateHolder(layoutInflater.inflate(R.layout.item_animation_template, parent, false))
    }

    override fun onBindViewHolder(holder: AnimationTemplateHolder, position: Int) {
        // Wraps the position into the gradient range, e.g. position 7 with 5 gradients gives 2; an
        // empty gradient list would make this throw ArithmeticException.
        val index = position % gradientDrawables.size
        val bean = datas[position]
        holder.itemView.tv_item_animation_template.text = bean.name
        Glide.with(context).load(mapping[bean.name]).into(holder.itemView.img_item_animation_template)

     // Each bind replaces the recycled view's previous listener, and the lambda captures the bean
     // for this position at bind time.
     holder.itemView.setOnClickListener {
         onItemClickListener?.invoke(bean.convert)
     }
    }

    override fun getItemCount(): Int = datas.size
}
