/*
 * Lists the SpecialEffectHelper effects in a vertical list and forwards each tapped effect to
 * specialEffectCallback. The fragment keeps no selection or other state of its own.
 */
package com.melladex.textaddsticker.ui.fragments.text

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.model.text.SpecialEffectBean
import com.melladex.textaddsticker.model.text.SpecialEffectHelper
import com.melladex.textaddsticker.ui.adapters.SpecialEffectAdapter

class SpecialEffectFragment : BaseFragment() {

    /**
     * The owner assigns this; while it is null, taps on effects do nothing.
     */
    var specialEffectCallback: ((SpecialEffectBean) -> Unit)? = null

    override fun initView(view: View) {
        // The list is built in initView through requireView(), so it exists as soon as the view
        // does.
        val specialEffectAdapter =
            SpecialEffectAdapter(requireContext(), SpecialEffectHelper.specialEffects)
        requireView().findViewById<RecyclerView>(R.id.recycler_special_effect).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_special_effect).adapter =
            specialEffectAdapter
        specialEffectAdapter.onItemClickListener = {
            specialEffectCallback?.invoke(it)
        }
    }

    override fun initData() {

    }

    override fun getRootView(): Int = R.layout.fragment_special_effect
}
