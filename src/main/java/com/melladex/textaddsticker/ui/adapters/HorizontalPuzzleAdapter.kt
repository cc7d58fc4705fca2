/*
 * Shows puzzle images in a horizontal row, each sized to a fixed height with a width that keeps
 * the bitmap's aspect ratio. Binding computes the width first and applies it to the ImageView's
 * layout params before Glide loads the image path into it. No click handling is set up.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixralio.common_library.utils.DensityUtils
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.PuzzleBean
import kotlinx.android.synthetic.main.item_horizontal_puzzle.view.*

/**
 * 横向拼图适配器
 */
class HorizontalPuzzleAdapter(val context: Context, val datas:List<PuzzleBean>) : RecyclerView.Adapter<HorizontalPuzzleAdapter.HorizontalPuzzleHolder>(){
    private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    class HorizontalPuzzleHolder(view:View):RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalPuzzleHolder {
        return HorizontalPuzzleHolder(layoutInflater.inflate(R.layout.item_horizontal_puzzle, parent, false))
    }

    override fun onBindViewHolder(holder: HorizontalPuzzleHolder, position: Int) {
        val bean = datas[position]
        // Multiplying by 1.0f forces floating-point division, so 1080 by 1920 gives 0.5625 instead
        // of integer 0; a zero height gives an infinite or NaN ratio.
        val ratio = bean.bitmapWidth * 1.0f / bean.bitmapHeight
        val targetHeight = DensityUtils.dp2px(context, 300)
        // If dp2px returns 900 for 300, a 0.5625 ratio yields 506.25, truncated to 506; an
        // infinite ratio becomes Int.MAX_VALUE and NaN becomes 0.
        val targetWidth = (targetHeight * ratio).toInt()
        // Only the width changes; reassigning the params makes the view request a new layout,
        // which a recycled view needs to take the new width.
        holder.itemView.img_item_horizontal_puzzle.layoutParams.apply {
            width = targetWidth
            holder.itemView.img_item_horizontal_puzzle.layoutParams = this
        }
        Glide.with(context).load(bean.imagePath).into(holder.itemView.img_item_horizontal_puzzle)
    }

    override fun getItemCount() = datas.size
}
