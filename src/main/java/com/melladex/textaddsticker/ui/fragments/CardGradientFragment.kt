/*
 * Shows the gradients from GradientHelper in a 7-column grid and forwards the Gradient the user
 * taps to gradientCallback. The owner sets that callback; while it is null, taps are dropped.
 */
package com.melladex.textaddsticker.ui.fragments

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrato.gifmaker.sticker.bean.Gradient
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.model.text.GradientHelper
import com.melladex.textaddsticker.ui.adapters.GradientAdapter
import com.melladex.textaddsticker.utils.GridDecoration

class CardGradientFragment : BaseFragment() {

    var gradientCallback : ((gradient: Gradient) -> Unit)? = null

    override fun getRootView() = R.layout.fragment_card_gradient

    override fun initView(view: View) {

    }

    override fun initData() {
        // The adapter receives GradientHelper's list directly, so the grid follows that list's
        // order.
        val gradients = GradientHelper.gradients
        val gradientAdapter = GradientAdapter(requireContext(), gradients)
        requireView().findViewById<RecyclerView>(R.id.recycler_card_gradient).layoutManager = GridLayoutManager(requireContext(), 7)
        requireView().findViewById<RecyclerView>(R.id.recycler_card_gradient).adapter = gradientAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_card_gradient).addItemDecoration(GridDecoration(0, 10))
        gradientAdapter.gradientCallback = {
            gradientCallback?.invoke(it)
        }
    }

}
