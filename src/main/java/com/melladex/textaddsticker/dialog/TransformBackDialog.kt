/*
 * A bottom sheet for picking a background fill, either a solid colour or a gradient. It shares the
 * colour grid helper with TransformColorDialog. Both grids live in one layout, and the tab
 * listener only switches their visibility. Both adapters are therefore built once in initView and
 * keep their state while the user moves between tabs.
 */
package com.melladex.textaddsticker.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrato.gifmaker.sticker.bean.Gradient
import com.google.android.material.tabs.TabLayout
import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.model.text.GradientHelper
import com.melladex.textaddsticker.ui.adapters.GradientAdapter
import com.melladex.textaddsticker.utils.GridDecoration

/**
 * 背景: tabs 颜色 / 渐变 over a colour grid and a gradient grid. Taps report through colorCallback
 * or gradientCallback and leave the sheet open; a colour from the picker ("more") closes both
 * (TransformBackPickCallback).
 */
class TransformBackDialog : BaseDialog(DialogOption(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    positionY = Gravity.BOTTOM,
    dimAmount = 0f
)) {

    var colorCallback: ((Int) -> Unit)? = null
    var gradientCallback: ((Gradient) -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_transform_back

    override fun initView(view: View) {
        val colorRecycler = view.findViewById<RecyclerView>(R.id.recycler_transform_back_color)!!
        val gradientRecycler = view.findViewById<RecyclerView>(R.id.recycler_transform_back_gradient)!!

        // Swatch taps read colorCallback at the moment of the tap, so a callback assigned after
        // the sheet is shown is still used.
        bindColorGrid(colorRecycler, { colorCallback?.invoke(it) }) { TransformBackPickCallback(this, it) }

        val gradientAdapter = GradientAdapter(requireContext(), GradientHelper.gradients)
        gradientAdapter.gradientCallback = { gradientCallback?.invoke(it) }
        // The gradient grid has seven per row, against six in the colour grid, and gets the same
        // GridDecoration spacing.
        gradientRecycler.layoutManager = GridLayoutManager(requireContext(), 7)
        gradientRecycler.adapter = gradientAdapter
        gradientRecycler.addItemDecoration(GridDecoration(0, 10))

        // Tab 0 shows the colour grid, tab 1 the gradient grid.
        val tab = view.findViewById<TabLayout>(R.id.tab_transform_back)!!
        // Adding the first tab selects it before the listener is attached. The starting visibility
        // of the grids therefore comes from the layout, not from onTabSelected.
        tab.addTab(tab.newTab().setText("颜色"))
        tab.addTab(tab.newTab().setText("渐变"))
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Any position other than 1, including a null tab, shows the colour grid.
                val gradient = tab?.position == 1
                colorRecycler.visibility = if (gradient) View.GONE else View.VISIBLE
                gradientRecycler.visibility = if (gradient) View.VISIBLE else View.GONE
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    override fun initData() {}
}
