/*
 * Lists every GifNaviEnum constant as a row with its label and a Glide-loaded resource image,
 * following declaration order. A tap hands the row's position to onItemClickListener, which the
 * caller resolves against the same order.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.GifNaviEnum
import com.melladex.textaddsticker.utils.layoutInflater
import kotlinx.android.synthetic.main.item_gif_navi.view.*

class GifNaviAdapter(val context: Context) : RecyclerView.Adapter<GifNaviAdapter.GifNaviHolder>() {
    val layoutInflater =context.layoutInflater
    // Fixed array, so getItemCount and every position stay consistent for the adapter's lifetime.
    val datas = GifNaviEnum.values()
    var onItemClickListener:((Int) -> Unit)?=null
    class GifNaviHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GifNaviHolder {
      return GifNaviHolder(layoutInflater.inflate(R.layout.item_gif_navi, parent, false))
    }

    override fun onBindViewHolder(holder: GifNaviHolder, position: Int) {
        val gne = datas[position]
        holder.itemView.tv_item_gif_navi.text = gne.label
        Glide.with(context).load(gne.resId).into(holder.itemView.img_item_gif_navi)
        // Replaces any listener left on a recycled view and captures the position from this
        // binding.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(position)
        }
    }

    override fun getItemCount(): Int = datas.size
}
