/*
 * Shows one tab per TransformNaviEnum constant, in declaration order, with the constant's title
 * and an image that Glide loads from its imgId. A tap reports the row's position through
 * itemClickListener, and the listener can use that position to find the same constant in enums.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.TransformNaviEnum

class TransformAdapter(val context: Context) : RecyclerView.Adapter<TransformAdapter.EditorHolder>() {

    /**
     * Set by the owner; while it is null, taps on a tab do nothing.
     */
    var itemClickListener : ((position : Int) -> Unit)? = null
    val enums = TransformNaviEnum.values()
    val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    inner class EditorHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorHolder {
        /**
         * The parent is passed so the item's layout params are resolved, but the view is not
         * attached, because RecyclerView attaches it itself.
         */
        val inflate = layoutInflater.inflate(R.layout.item_edit_tab, parent, false)
        return EditorHolder(inflate)
    }

    override fun onBindViewHolder(holder: EditorHolder, position: Int) {
        val tne = enums[position]
        holder.itemView.findViewById<TextView>(R.id.tv_item_edit_tab).text = tne.title
        Glide.with(context).load(tne.imgId)
            .into(holder.itemView.findViewById<ImageView>(R.id.img_item_edit_tab))
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(position)
        }
    }

    override fun getItemCount(): Int {
        return enums.size
    }
}
