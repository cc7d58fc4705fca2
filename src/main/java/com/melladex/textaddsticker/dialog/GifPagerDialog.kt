package com.melladex.textaddsticker.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ixralio.map.base.BaseDialog
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.adapters.CommonVpAdapter

/**
 * The bottom sheet of GifTextDialog, GifBackDialog and GifAnimationDialog: one tab per page over
 * a ViewPager. The pages (ui/fragments/gif) edit the activity's GifViewModel themselves.
 */
abstract class GifPagerDialog : BaseDialog(DialogOption(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    positionY = Gravity.BOTTOM,
    dimAmount = 0f
)) {

    /**
     * Tab titles, in page order.
     */
    abstract val titles: List<String>

    abstract fun createPages(): MutableList<Fragment>

    override fun getLayoutId() = R.layout.dialog_gif_pager

    override fun initView(view: View) {
        val pager = view.findViewById<ViewPager>(R.id.vp_dialog_gif)!!
        val tab = view.findViewById<TabLayout>(R.id.tab_dialog_gif)!!
        pager.adapter = CommonVpAdapter(childFragmentManager, createPages())
        // setupWithViewPager makes one tab per page; the adapter has no titles, so they are set here.
        tab.setupWithViewPager(pager)
        titles.forEachIndexed { i, title -> tab.getTabAt(i)?.text = title }
    }

    override fun initData() {}
}
