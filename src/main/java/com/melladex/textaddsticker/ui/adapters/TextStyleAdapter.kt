/*
 * Lists text style templates as thumbnails loaded from app assets, with single selection. A tap
 * makes that bean the only selected one and passes its styleTemplateBean, which may be null, to
 * the listener. All rows are then rebound so the indicator moves.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evrato.gifmaker.sticker.bean.StyleTemplateBean
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.model.text.TextStyleBean

class TextStyleAdapter(val context: Context, val data: List<TextStyleBean>) :
    RecyclerView.Adapter<TextStyleAdapter.TextStyleHolder>() {
    private val layoutInflater: LayoutInflater

    /**
     * When this is null, taps still update the selection.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextStyleHolder {
        val view = layoutInflater.inflate(R.layout.item_text_style, parent, false)
        return TextStyleHolder(view)
    }

    override fun onBindViewHolder(holder: TextStyleHolder, position: Int) {
        val bean: TextStyleBean = data[position]
        // A null template and an empty backImageAddress both show the no-style icon, because
        // TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(bean.styleTemplateBean?.backImageAddress)) {
            Glide.with(context).load(Uri.parse("file:///android_asset/text_style/icon_text_nostyle.png"))
                .into(holder.itemView.findViewById<ImageView>(R.id.img_item_text_style))
        } else {
            Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + bean.styleTemplateBean?.backImageAddress))
                .into(holder.itemView.findViewById<ImageView>(R.id.img_item_text_style))
        }
        // Visibility is reset on every bind because holders are recycled.
        holder.itemView.findViewById<ImageView>(R.id.img_item_text_style_indicator).visibility =
            if (bean.selected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // Beans are compared with equals(), so every bean equal to the tapped one is marked
            // selected.
            for (styleBean in data) {
                if (styleBean == bean) {
                    styleBean.selected = true
                } else {
                    styleBean.selected = false
                }
            }
            // The listener is called before the rebind, and it receives null for a bean with no
            // template.
            onItemClickListener?.onItemClick(bean.styleTemplateBean)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class TextStyleHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * The argument is null when the tapped bean has no template.
     */
    interface OnItemClickListener {
        fun onItemClick(styleTemplateBean: StyleTemplateBean?)
    }

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
