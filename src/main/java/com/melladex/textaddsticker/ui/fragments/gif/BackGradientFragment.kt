/*
 * Shows the gradients from GradientHelper in a seven-column grid and writes the tapped one into
 * the background part of the GIF text state. That state lives in GifViewModel, which is shared
 * through the activity. Each tap edits the current value in place and then assigns it back to the
 * LiveData so that observers are notified.
 */
package com.melladex.textaddsticker.ui.fragments.gif

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.model.text.GradientHelper
import com.melladex.textaddsticker.ui.adapters.GradientAdapter
import com.melladex.textaddsticker.utils.GridDecoration
import com.melladex.textaddsticker.viewmodel.GifViewModel
import kotlinx.android.synthetic.main.fragment_gif_back_gradient.*

class BackGradientFragment : BaseFragment() {

    // Scoped to the host activity, so the other GIF fragments edit and observe this same
    // gifTextLiveData.
    val gifViewModel: GifViewModel by activityViewModels()

    override fun getRootView(): Int = R.layout.fragment_gif_back_gradient

    override fun initView(view: View) {

    }

    override fun initData() {
        val allGradient = GradientHelper.gradients
        val adapter = GradientAdapter(requireContext(), allGradient)
        recycler_gif_back_gradient.layoutManager = GridLayoutManager(requireContext(), 7)
        recycler_gif_back_gradient.adapter = adapter
        recycler_gif_back_gradient.addItemDecoration(GridDecoration(0, 10))
        // Taps are dropped while the LiveData holds null.
        adapter.gradientCallback = { gradient ->
            val value = gifViewModel.gifTextLiveData.value
            value?.let {
                val backBean = it.backBean
                // The tapped gradient is stored in every case, and useGradient follows its valid
                // flag, so picking an invalid entry turns the gradient background off.
                backBean.gradient = gradient
                if (gradient.valid) {
                    backBean.useGradient = true
                } else {
                    backBean.useGradient = false
                }
                // The same object is assigned back, because editing backBean alone does not notify
                // observers.
                gifViewModel.gifTextLiveData.value = it
            }
        }
    }

}
