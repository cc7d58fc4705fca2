/*
 * Lists preset text strings one per row and passes the tapped string to an optional lambda. datas
 * can be reassigned, but the rows change only after the caller calls a notify method.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melladex.textaddsticker.R

class TextTemplateAdapter(val context: Context, var datas: List<String>) :
    RecyclerView.Adapter<TextTemplateAdapter.TextTemplateHolder>() {
    private val layoutInflater: LayoutInflater

    /**
     * While this is null, taps do nothing.
     */
    var onItemClickListener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTemplateHolder {
        val view = layoutInflater.inflate(R.layout.item_text_template, parent, false)
        return TextTemplateHolder(view)
    }

    override fun onBindViewHolder(holder: TextTemplateHolder, position: Int) {
        val data: String = datas[position]
        holder.itemView.findViewById<TextView>(R.id.tv_item_text_template).text = data
        // The lambda captures this bind's string, so a recycled row reports the text it currently
        // shows.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(data)
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class TextTemplateHolder(view: View):RecyclerView.ViewHolder(view)

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
