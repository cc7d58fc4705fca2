/*
 * Sets a solid color for the GIF text, picked either from a six-column grid of preset colors or
 * from a ColorPickerDialog opened by the adapter's "more" callback. Both paths run the same steps.
 * They write the color into textBean, clear its gradient and assign the shared GifViewModel state
 * back to its LiveData so observers are notified.
 */
package com.melladex.textaddsticker.ui.fragments.gif

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.valdano.library.dialog.ColorPickerDialog
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.ui.adapters.TextColorAdapter
import com.melladex.textaddsticker.utils.GridDecoration
import com.melladex.textaddsticker.viewmodel.GifViewModel
import kotlinx.android.synthetic.main.fragment_gif_text_color.*

class TextColorFragment : BaseFragment() {

    // Activity-scoped, so this is the same instance the gradient fragments edit.
    val gifViewModel: GifViewModel by activityViewModels()

    override fun getRootView(): Int = R.layout.fragment_gif_text_color

    override fun initView(view: View) {

    }

    override fun initData() {
        val colorAdapter = TextColorAdapter(requireContext())
        recycler_gif_text_color.layoutManager = GridLayoutManager(requireContext(), 6)
        recycler_gif_text_color.adapter = colorAdapter
        recycler_gif_text_color.addItemDecoration(GridDecoration(0, 10))
        colorAdapter.colorCallback = { color ->
            val value = gifViewModel.gifTextLiveData.value
            value?.let {
                val textBean = it.textBean
                textBean.textColor = color
                // The gradient is nulled so that one picked earlier in TextGradientFragment does
                // not stay set next to the new solid color.
                textBean.gradient = null
                gifViewModel.gifTextLiveData.value = it
            }
        }
        // Each tap on the "more" item builds and shows a new dialog.
        colorAdapter.moreCallback = {
            val colorPickerDialog = ColorPickerDialog(requireContext())
            colorPickerDialog.setColorPickerCallback(object : ColorPickerDialog.ColorPickerCallback {
                override fun onColorSelected(color: Int) {
                    // Reads the state when a color is confirmed, not when the dialog opened, so
                    // edits made in between are kept; a null value drops the choice.
                    val value = gifViewModel.gifTextLiveData.value
                    value?.let {
                        val textBean = it.textBean
                        textBean.textColor = color
                        textBean.gradient = null
                        // Assigning the edited object back is what notifies observers, as in the
                        // preset path.
                        gifViewModel.gifTextLiveData.value = it
                    }
                }
            })
            colorPickerDialog.show()
        }
    }

}
