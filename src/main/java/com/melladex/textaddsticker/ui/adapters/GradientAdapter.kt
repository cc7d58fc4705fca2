/*
 * Shows each Gradient in the supplied list as a swatch by handing the bean to the row's custom
 * view. Tapping a row passes that same Gradient object to gradientCallback, so the caller gets the
 * value itself rather than an index to look up.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evrato.gifmaker.sticker.bean.Gradient
import com.melladex.textaddsticker.R
import kotlinx.android.synthetic.main.item_gradient.view.*

class GradientAdapter(val context: Context, val datas: List<Gradient>) : RecyclerView.Adapter<GradientAdapter.GradientHolder>(){
    private val layoutInflater =context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    // Optional; taps do nothing while it is null.
    var gradientCallback:((Gradient) -> Unit)?=null

    class GradientHolder(view: View) : RecyclerView.ViewHolder(view)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradientHolder {
       return GradientHolder(layoutInflater.inflate(R.layout.item_gradient, parent, false))

    }

    override fun onBindViewHolder(holder: GradientHolder, position: Int) {
        val gradient = datas[position];
        // Rendering is left to the row's custom view; this adapter only supplies the bean.
        holder.itemView.view_item_gradient.setGradientBean(gradient)
        holder.itemView.setOnClickListener {
            // The lambda captures this bind's gradient, so a recycled view reports its current
            // item.
            gradientCallback?.invoke(gradient)
        }
    }

    override fun getItemCount(): Int = datas.size
}
