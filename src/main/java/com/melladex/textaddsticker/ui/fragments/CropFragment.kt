/*
 * Drives a crop panel made of a horizontal strip of ratio options, loaded through a
 * fragment-scoped CropViewModel, plus cancel and confirm buttons. The buttons call dismiss() and
 * crop() on the OperateCallback given to setOperateCallback. A tapped option sends its ratio as a
 * float to itemClickCallback, and the owner performs the actual crop. Both callbacks are read at
 * click time, so they may be set at any point before the user taps.
 */
package com.melladex.textaddsticker.ui.fragments

import android.view.View
import android.widget.ImageView

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.adapters.GifCropAdapter
import com.melladex.textaddsticker.utils.CommonDecoration
import com.melladex.textaddsticker.viewmodel.CropViewModel

class CropFragment : BaseOperateFragment() {

    var itemClickCallback : ItemClickCallback? = null
    private var mOperateCallback : OperateCallback? = null

    private val cropViewmodel: CropViewModel by viewModels()

    override fun getRootView(): Int {
        return R.layout.fragment_clip
    }

    override fun initView(view: View) {
        requireView().findViewById<ImageView>(R.id.img_fragment_clip_cancel).setOnClickListener{
            mOperateCallback?.dismiss()
        }
        requireView().findViewById<ImageView>(R.id.img_fragment_clip_ok).setOnClickListener{
            mOperateCallback?.crop()
        }
    }

    override fun initData() {
        // Every non-null emission builds a fresh GifCropAdapter and reconfigures the list; a null
        // value leaves the current list untouched.
        cropViewmodel.cropBeans.observe(this) { list ->
            if (list == null) return@observe
            val cropAdapter = GifCropAdapter(requireContext(), list)
            requireView().findViewById<RecyclerView>(R.id.recycler_fragment_clip).layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL, false
            )
            requireView().findViewById<RecyclerView>(R.id.recycler_fragment_clip).addItemDecoration(
                CommonDecoration(requireContext(), RecyclerView.HORIZONTAL, 13)
            )
            requireView().findViewById<RecyclerView>(R.id.recycler_fragment_clip).adapter = cropAdapter
            cropAdapter.setOnItemClickListener(object : GifCropAdapter.OnItemClickListener {
                override fun onClick(ratio: Float) {
                    itemClickCallback?.call(ratio)
                }
            })
        }
        // The load starts after the observer is registered, so the resulting value reaches the
        // block above.
        cropViewmodel.loadCropBeans()
    }

    fun setOperateCallback(operateCallback : OperateCallback?) {
        this.mOperateCallback = operateCallback
    }

    interface OperateCallback{
        fun dismiss()
        fun crop()
    }

    interface ItemClickCallback{
        fun call(ratio : Float)
    }

}
