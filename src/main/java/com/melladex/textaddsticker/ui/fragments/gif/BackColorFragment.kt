/*
 * Lets the user choose the background color of the shared GIF text bean. The choice comes either
 * from a six-column grid of preset colors served by TextColorAdapter, or from a ColorPickerDialog
 * opened through the adapter's more entry. Either path writes the color into the bean's backBean,
 * clears its gradient, and reassigns the bean to gifTextLiveData so observers receive it. All
 * wiring happens in initData; initView is empty.
 */
package com.melladex.textaddsticker.ui.fragments.gif

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdano.library.dialog.ColorPickerDialog
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.ui.adapters.TextColorAdapter
import com.melladex.textaddsticker.utils.GridDecoration
import com.melladex.textaddsticker.viewmodel.GifViewModel

class BackColorFragment : BaseFragment() {

    private val gifViewModel: GifViewModel by activityViewModels()

    override fun initData() {
        val textColorAdapter = TextColorAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_gif_back_color).layoutManager = GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.recycler_gif_back_color).adapter = textColorAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_gif_back_color).addItemDecoration(GridDecoration(0, 10))
        // The label lets the null check return from this lambda only, so the callback leaves
        // everything unchanged when no bean exists.
        textColorAdapter.colorCallback = setColorCallback@{ color: Int ->
            val gifText = gifViewModel.gifTextLiveData.value ?: return@setColorCallback
            gifText.backBean.also {
                it.color = color
                it.gradient = null
            }
            gifViewModel.gifTextLiveData.value = gifText
        }
        // A new dialog is built and shown on every tap of the more entry.
        textColorAdapter.moreCallback = {
            val colorPickerDialog: ColorPickerDialog = ColorPickerDialog(requireContext())
            colorPickerDialog.setColorPickerCallback(object: ColorPickerDialog.ColorPickerCallback {
                override fun onColorSelected(color: Int) {
                    // Unlike the preset path, this path also sets useGradient to false alongside
                    // clearing the gradient.
                    val gifText = gifViewModel.gifTextLiveData.value ?: return
                    gifText.backBean.also {
                        it.color = color
                        it.useGradient = false
                        it.gradient = null
                    }
                    gifViewModel.gifTextLiveData.value = gifText
                }
            })
            colorPickerDialog.show()
        }
    }

    override fun getRootView(): Int {
        return R.layout.fragment_gif_back_color
    }

    override fun initView(view: View) {
    }
}
