/*
 * A bottom sheet listing fonts, driven by TypefaceViewModel's LiveData. Each emission builds a
 * fresh adapter with its click handlers and replaces the old one. getTypefaces is called only
 * after the observer is attached, so the first result is not missed.
 */
package com.melladex.textaddsticker.dialog

import android.content.Intent
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.activities.TypefaceWebActivity
import com.melladex.textaddsticker.ui.adapters.TextStickerTypefaceAdapter
import com.melladex.textaddsticker.viewmodel.TypefaceViewModel

import kotlinx.coroutines.launch

/**
 * 字体: the local, asset and server fonts (TypefaceViewModel, scoped to this dialog); a tap loads
 * the font (TransformTypefaceLoader), hands it to typefaceCallback and closes; "more" opens
 * TypefaceWebActivity.
 */
class TransformTypefaceDialog : BaseDialog(DialogOption(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    positionY = Gravity.BOTTOM,
    dimAmount = 0f
)) {

    var typefaceCallback: ((Typeface) -> Unit)? = null

    /**
     * The view model is created lazily on first access. That first access is the observe call in
     * initData, by which point the fragment is attached.
     */
    private val typefaceViewModel: TypefaceViewModel by createViewModelLazy(
        TypefaceViewModel::class, ViewModelStoreProvider(FragmentProvider(this))
    )

    override fun getLayoutId() = R.layout.dialog_transform_typeface

    override fun initView(view: View) {
        view.findViewById<RecyclerView>(R.id.recycler_transform_typeface)!!.layoutManager =
            LinearLayoutManager(requireContext())
    }

    override fun initData() {
        typefaceViewModel.typefaceDatas.observe(viewLifecycleOwner) { typefaces ->
            val adapter = TextStickerTypefaceAdapter(requireContext(), typefaces)
            adapter.setOnItemClickListener { textTypeface ->
                lifecycleScope.launch {
                    TransformTypefaceLoader(this@TransformTypefaceDialog, textTypeface).load()
                }
            }
            adapter.setOnMoreClickListener {
                startActivity(Intent(requireContext(), TypefaceWebActivity::class.java))
                // After starting the activity, the sheet closes without reporting any font.
                dismiss()
            }
            // Observing with viewLifecycleOwner delivers only while the view's lifecycle is
            // active, so the view is present here.
            view?.findViewById<RecyclerView>(R.id.recycler_transform_typeface)!!.adapter = adapter
        }
        typefaceViewModel.getTypefaces()
    }
}
