/*
 * On start it asks the view model to load every record and observes the result. A failed result
 * shows its message, or a default "no records" text when the message is null. A successful one is
 * shown in the vertical list with an adapter over a mutable copy of the data and a divider between
 * items.
 */
package com.melladex.textaddsticker.ui.activities

import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.adapters.RecordAdapter
import com.melladex.textaddsticker.utils.showToast
import com.melladex.textaddsticker.viewmodel.RecordViewModel

class RecordActivity : BaseActivty() {
    
    private val recordViewmodel by viewModels<RecordViewModel>()
    
    override fun initView() {
        findViewById<TextView>(R.id.tv_common_statubar_title).text = "制作记录"
    }
    
    override fun initData() {
        recordViewmodel.getAllRecord()
        
        recordViewmodel.recordData.observe(this){
            if(!it.isSuccess){
                showToast(it.msg?:"暂无记录")
                return@observe
            }
            // The `!!` assumes that a successful result always carries non-null data. A success
            // with null data throws here.
            val adapter=RecordAdapter(this,it.data!!.toMutableList())
            findViewById<RecyclerView>(R.id.recycler_activity_record).run {
                layoutManager=LinearLayoutManager(this@RecordActivity)
                this.adapter=adapter
                addItemDecoration(DividerItemDecoration(this@RecordActivity,DividerItemDecoration.VERTICAL))
            }
        }
        
        
    }
    
    override fun getRootView(): Int = R.layout.activity_record
    
}
