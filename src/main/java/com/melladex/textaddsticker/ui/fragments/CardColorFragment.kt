/*
 * Offers a 6-column grid of color swatches with a leading "more" item and hands any color the user
 * picks to colorCallback. Tapping a swatch forwards its color directly. Tapping the more item
 * opens a ColorPickerDialog, and the dialog's result goes to the same callback, so the owner sees
 * a single path for both kinds of pick.
 */
package com.melladex.textaddsticker.ui.fragments

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdano.library.dialog.ColorPickerDialog
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.bean.ColorManager
import com.melladex.textaddsticker.ui.adapters.ColorBean
import com.melladex.textaddsticker.ui.adapters.TextColorAdapter
import com.melladex.textaddsticker.utils.GridDecoration

class CardColorFragment : BaseFragment() {
    var colorCallback : ((color: Int) -> Unit)? = null
    val colorBeans = mutableListOf<ColorBean>()
    /**
     * Runs once per instance at construction. The list then holds the more item at index 0,
     * followed by one unselected entry for each ColorManager color in the order getColors returns
     * them.
     */
    init {
        val moreBean = ColorBean(1, id = R.drawable.icon_color_more, selected = false)
        colorBeans.add(moreBean)
        ColorManager.getColors().forEach {
            val bean = ColorBean(0, it, selected = false)
            colorBeans.add(bean)
        }
    }

    override fun getRootView() = R.layout.fragment_card_color

    override fun initView(view: View) {

    }

    override fun initData() {
        initColorList()
    }

    private fun initColorList() {
        val colorAdapter = TextColorAdapter(requireContext(), colorBeans)

        requireView().findViewById<RecyclerView>(R.id.recycler_card_color).layoutManager = GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.recycler_card_color).adapter = colorAdapter
        // A new dialog is built on each tap of the more item.
        colorAdapter.moreCallback = {
            ColorPickerDialog(requireContext()).apply {
                setColorPickerCallback(object : ColorPickerDialog.ColorPickerCallback {
                    override fun onColorSelected(color: Int) {
                        colorCallback?.invoke(color)
                    }
                })
            }.show()
        }
        colorAdapter.colorCallback = {
            colorCallback?.invoke(it)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_card_color).addItemDecoration(GridDecoration(0, 10))
    }

}
