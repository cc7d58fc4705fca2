/*
 * Shows every EditNaviEnum constant as a tab with its title and a Glide-loaded image, in the
 * constants' declaration order. A tap reports the tab's adapter position, so the caller maps it
 * back through the same order.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.EditNaviEnum
import kotlinx.android.synthetic.main.item_edit_tab.view.*

class EditorAdapter(val context: Context) : RecyclerView.Adapter<EditorAdapter.EditorHolder>(){
    // Taken once, so a position indexes the same array in binding and in the caller's handling,
    // and the item count is fixed.
    val enums = EditNaviEnum.values()
    val layoutInflater =context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var itemClickListener:((Int) -> Unit)?=null

    inner class EditorHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorHolder {
        return EditorHolder(layoutInflater.inflate(R.layout.item_edit_tab, parent, false))
    }

    override fun onBindViewHolder(holder: EditorHolder, position: Int) {
        val ene = enums[position]
        holder.itemView.tv_item_edit_tab.text = ene.title
        Glide.with(context).load(ene.imgId).into(holder.itemView.img_item_edit_tab)
        holder.itemView.setOnClickListener {
            // Reports the position captured at bind time rather than the enum constant itself.
            itemClickListener?.invoke(position)
        }
    }

    override fun getItemCount(): Int = enums.size
}
