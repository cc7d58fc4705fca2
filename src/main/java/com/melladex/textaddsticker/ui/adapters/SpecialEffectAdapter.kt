/*
 * Lists special-effect previews, each row drawing one SpecialEffectBean in a SpecialEffectView and
 * reporting taps through an optional lambda. The adapter keeps no selection state, so the caller
 * decides what a tap does.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.model.text.SpecialEffectBean
import com.melladex.textaddsticker.model.text.SpecialEffectView

class SpecialEffectAdapter(val context: Context, val datas: List<SpecialEffectBean>) :
    RecyclerView.Adapter<SpecialEffectAdapter.SpecialEffectHolder>() {
    private val layoutInflater: LayoutInflater

    /**
     * Set by the caller, and while it is null taps do nothing.
     */
    var onItemClickListener:((SpecialEffectBean) ->Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialEffectHolder {
        val view = layoutInflater.inflate(R.layout.item_special_effect, parent, false)
        return SpecialEffectHolder(view)
    }

    override fun onBindViewHolder(holder: SpecialEffectHolder, position: Int) {
        val data = datas[position]
        // setTextBean is posted to the view's message queue instead of being called during
        // binding, and the view is looked up again inside the runnable.
        holder.itemView.findViewById<SpecialEffectView>(R.id.view_item_special_effect)
            .post { holder.itemView.findViewById<SpecialEffectView>(R.id.view_item_special_effect).setTextBean(data) }
        // The lambda captures this bind's bean, so a recycled row reports the bean it currently
        // shows.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(data)
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class SpecialEffectHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
