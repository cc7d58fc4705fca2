/*
 * Lists PuzzleBean images in a column and sizes each item before loading it. The ImageView gets a
 * fixed width of 300dp converted to pixels and a height scaled from the bean's bitmapWidth and
 * bitmapHeight, then Glide loads imagePath into it. The datas list is read directly by position
 * and count.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixralio.common_library.utils.DensityUtils
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.PuzzleBean
import com.melladex.textaddsticker.utils.logd

class VerticalPuzzleAdapter(val context: Context, val datas: List<PuzzleBean>) :
    RecyclerView.Adapter<VerticalPuzzleAdapter.VerticalPuzzleHolder>() {

    private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    class VerticalPuzzleHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalPuzzleHolder {
        val itemView =
            layoutInflater.inflate(R.layout.item_vertical_puzzle, parent, false)
        return VerticalPuzzleHolder(itemView)
    }

    override fun onBindViewHolder(holder: VerticalPuzzleHolder, position: Int) {
        val data = datas[position]
        val width = data.bitmapWidth
        val height = data.bitmapHeight
        // Fixed 300dp width, height follows the bitmap's aspect ratio
        val ratio = width * 1f/height
        val targetWidth = DensityUtils.dp2px(context, 300)
        // Example: a 1080 by 1920 bitmap gives a ratio of 0.5625, so if dp2px returns 900 the
        // height is 900 / 0.5625 = 1600. A bitmapHeight of 0 makes the ratio infinite and the
        // height 0.
        val targetHeight = (targetWidth / ratio).toInt()
        val layoutParams = holder.itemView.findViewById<ImageView>(R.id.img_item_vertical_puzzle).layoutParams
        layoutParams.width = targetWidth
        layoutParams.height = targetHeight

        width.logd()
        height.logd()
        ratio.logd()
        targetWidth.toString().logd()
        targetHeight.toString().logd()

        // Assigning the params back through the setter makes the view request a new layout at the
        // changed size.
        holder.itemView.findViewById<ImageView>(R.id.img_item_vertical_puzzle).layoutParams = layoutParams
        Glide.with(context).load(data.imagePath)
            .into(holder.itemView.findViewById<ImageView>(R.id.img_item_vertical_puzzle))

    }

    override fun getItemCount(): Int {
        return datas.size
    }

}
