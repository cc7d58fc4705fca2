package com.melladex.textaddsticker.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.adapters.TextColorAdapter
import com.melladex.textaddsticker.utils.GridDecoration
import com.valdano.library.dialog.ColorPickerDialog

/**
 * 文字颜色: a swatch tap reports its colour and leaves the sheet open; the "more" entry opens the
 * colour picker, whose result closes both (TransformColorPickCallback).
 */
class TransformColorDialog : BaseDialog(DialogOption(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    positionY = Gravity.BOTTOM,
    dimAmount = 0f
)) {

    var colorCallback: ((Int) -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_transform_color

    override fun initView(view: View) {
        bindColorGrid(view.findViewById(R.id.recycler_transform_color)!!, { colorCallback?.invoke(it) }) {
            TransformColorPickCallback(this, it)
        }
    }

    override fun initData() {}
}

/**
 * Fills the recycler with the colour swatches: a tap hands its colour to onColor; the "more" entry opens the
 * colour picker, answered through the callback pickCallback makes for it.
 */
internal fun bindColorGrid(recycler: RecyclerView, onColor: (Int) -> Unit,
                           pickCallback: (ColorPickerDialog) -> ColorPickerDialog.ColorPickerCallback) {
    val context = recycler.context
    val colorAdapter = TextColorAdapter(context)
    colorAdapter.colorCallback = onColor
    colorAdapter.moreCallback = {
        val picker = ColorPickerDialog(context)
        picker.setColorPickerCallback(pickCallback(picker))
        picker.show()
    }
    recycler.layoutManager = GridLayoutManager(context, 6)
    recycler.adapter = colorAdapter
    recycler.addItemDecoration(GridDecoration(0, 10))
}
