/*
 * Shows the GradientHelper gradients in a seven-column grid. A tap stores the chosen gradient on
 * the shared BubbleBean from TextDataManager and calls render so the owner can redraw.
 */
package com.melladex.textaddsticker.ui.fragments.text

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrato.gifmaker.sticker.bean.BubbleBean
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.model.text.GradientHelper
import com.melladex.textaddsticker.model.text.TextDataManager
import com.melladex.textaddsticker.ui.adapters.GradientAdapter
import com.melladex.textaddsticker.utils.GridDecoration
import android.view.View

class GradientFragment : BaseFragment() {

    /**
     * This is captured at construction, so TextDataManager must hold a non-null bean by then, and
     * the fragment keeps editing this same object afterwards.
     */
    private val bubbleBean: BubbleBean = TextDataManager.bubbleBean.value!!

    var render: (() -> Unit)? = null

    override fun initView(view: View) {

    }

    override fun initData() {
        val gradients = GradientHelper.gradients
        val gradientAdapter = GradientAdapter(requireContext(), gradients)
        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_gradient).layoutManager =
            GridLayoutManager(requireContext(), 7)
        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_gradient).adapter =
            gradientAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_gradient)
            .addItemDecoration(GridDecoration(0, 10))
        // The bean is changed even when render is unset; in that case only the redraw is skipped.
        gradientAdapter.gradientCallback = {
            bubbleBean.gradient = it
            render?.invoke()
        }
    }

    override fun getRootView(): Int = R.layout.fragment_gradient
}
