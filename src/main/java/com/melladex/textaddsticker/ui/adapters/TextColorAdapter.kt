/*
 * Shows color swatches plus icon entries with single selection, using ColorManager.getColorBeans()
 * unless another list is passed. A tap on a type-0 entry sends its color to colorCallback, and a
 * tap on any other entry calls moreCallback. Either way the tapped bean becomes the only selected
 * one and every row is rebound so the check mark moves. Because selection is stored in the beans,
 * it lasts as long as the list does.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.evrato.gifmaker.sticker.utils.DensityUtils
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.ColorManager
import com.melladex.textaddsticker.views.ColorView

class TextColorAdapter(val context: Context, val datas: List<ColorBean> = ColorManager.getColorBeans()) :
    RecyclerView.Adapter<TextColorAdapter.TextColorHolder>() {
    private val layoutInflater: LayoutInflater

    /**
     * Receives the tapped swatch's color, and when it is null the selection still updates.
     */
    var colorCallback: ((Int) -> Unit)? = null

    /**
     * Called for non-color entries, and when it is null the selection still updates.
     */
    var moreCallback: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextColorHolder {
        val view = layoutInflater.inflate(R.layout.item_text_color, parent, false)
        return TextColorHolder(view)
    }

    override fun onBindViewHolder(holder: TextColorHolder, position: Int) {
        val data = datas[position]
        // type 0 is a plain color; anything else shows the "more" icon
        if (data.type == 0) {
            holder.itemView.findViewById<ImageView>(R.id.img_text_color_more).visibility = View.GONE
            holder.itemView.findViewById<ColorView>(R.id.view_text_color).visibility = View.VISIBLE
            // Type-0 beans must carry a non-null color, or this throws during binding.
            holder.itemView.findViewById<ColorView>(R.id.view_text_color).setColor(data.color!!)
            // Converts 6 dp to pixels so the corner radius looks the same on every screen density.
            holder.itemView.findViewById<ColorView>(R.id.view_text_color).setRadius(
                DensityUtils.dp2px(context, 6)
            )
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_text_color_more).visibility =
                View.VISIBLE
            holder.itemView.findViewById<ColorView>(R.id.view_text_color).visibility = View.GONE
            // Non-color beans must carry a non-null drawable resource id.
            holder.itemView.findViewById<ImageView>(R.id.img_text_color_more)
                .setImageDrawable(context.resources.getDrawable(data.id!!))
        }
        // Visibility is set on every bind so a recycled row never keeps a stale check mark.
        holder.itemView.findViewById<ImageView>(R.id.img_text_color_selected).visibility =
            if (data.selected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            if (data.type == 0) {
                if (colorCallback != null) {
                    colorCallback?.invoke(data.color!!)
                }
            } else {
                if (moreCallback != null) {
                    moreCallback?.invoke()
                }
            }
            // Beans are compared with equals(), so every bean equal to the tapped one is marked
            // selected.
            for (bean in datas) {
                if (bean == data) {
                    bean.selected = true
                } else {
                    bean.selected = false
                }
            }
            // Every row is rebound because the mark may have moved from any row.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class TextColorHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
