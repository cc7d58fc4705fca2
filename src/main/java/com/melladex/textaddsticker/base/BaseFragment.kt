package com.melladex.textaddsticker.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melladex.textaddsticker.utils.LoadingDialogHelper

/**
 * A Fragment laid out from getRootView(); initView(view) and initData() run from onViewCreated, when the view
 * and its lifecycle owner are set.
 */
abstract class BaseFragment : Fragment() {

    private val loadingDialogHelper = LoadingDialogHelper()

    abstract fun getRootView(): Int

    abstract fun initView(view: View)

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getRootView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    fun showLoading() {
        loadingDialogHelper.showLoading(requireActivity())
    }

    fun hideLoading() {
        loadingDialogHelper.hideLoading()
    }
}
