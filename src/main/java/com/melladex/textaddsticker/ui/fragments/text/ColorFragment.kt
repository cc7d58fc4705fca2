/*
 * Shows a six-column grid of text colors and writes the chosen color into the shared BubbleBean
 * from TextDataManager, then calls render so the owner can redraw. The list is built once at
 * construction: a picker entry first, then the ColorManager presets. initData wires the adapter's
 * callbacks, and onResume marks the preset that matches the current color.
 */
package com.melladex.textaddsticker.ui.fragments.text

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdano.library.dialog.ColorPickerDialog
import com.evrato.gifmaker.sticker.bean.BubbleBean
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.bean.ColorManager
import com.melladex.textaddsticker.model.text.TextDataManager
import com.melladex.textaddsticker.ui.adapters.ColorBean
import com.melladex.textaddsticker.ui.adapters.TextColorAdapter
import com.melladex.textaddsticker.utils.GridDecoration

class ColorFragment : BaseFragment() {

    /**
     * Type 1 marks the picker entry, which has only an icon; type 0 entries hold a preset color
     * and no icon.
     */
    val colorBeans = mutableListOf<ColorBean>()

    /**
     * This is read once, when the fragment is constructed, so TextDataManager must already hold a
     * bean; a null value throws here.
     */
    val bubbleBean: BubbleBean = TextDataManager.bubbleBean.value!!

    init {
        colorBeans.add(ColorBean(1, null, R.drawable.icon_color_more, false))
        ColorManager.getColors().forEach {
            colorBeans.add(ColorBean(0, it, null, false))
        }
    }

    var render: (() -> Unit)? = null

    override fun initView(view: View) {

    }

    override fun initData() {
        val colorAdapter = TextColorAdapter(requireContext(), colorBeans)

        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_color).layoutManager =
            GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_color).adapter =
            colorAdapter
        // A color from the dialog is stored the same way as a preset tap, but it need not match
        // any preset.
        colorAdapter.moreCallback = {
            ColorPickerDialog(requireContext()).apply {
                setColorPickerCallback(object : ColorPickerDialog.ColorPickerCallback {
                    override fun onColorSelected(color: Int) {
                        bubbleBean.textColor = color
                        render?.invoke()
                    }
                })
            }.show()
        }
        colorAdapter.colorCallback = {
            bubbleBean.textColor = it
            render?.invoke()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_color)
            .addItemDecoration(GridDecoration(0, 10))
    }

    override fun onResume() {
        super.onResume()

        colorBeans.forEach {
            if (it.type == 0) {
                // Only type 0 entries are compared, so the picker entry keeps its flag; a custom
                // color with no equal preset leaves every preset unselected.
                it.selected = it.color != null && it.color == bubbleBean.textColor
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_color).adapter
            ?.notifyDataSetChanged()
    }

    override fun getRootView(): Int = R.layout.fragment_color
}
