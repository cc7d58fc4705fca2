/*
 * Publishes load states through a LiveData and lets an activity or fragment observe it to show or
 * hide a loading indicator.
 */
package com.melladex.textaddsticker.base

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.ixralio.map.base.BaseActivty

open class BaseViewModel : ViewModel() {

    val loadStateLD: MediatorLiveData<LoadState> = MediatorLiveData()

    /**
     * 加载状态
     */
    fun stateLoading() {
        loadStateLD.postValue(LoadState.LOADING)
    }

    /**
     * Maps true to SUCCESS, false to FAIL, and null (the default) to IDEL.
     */
    fun stateComplete(success: Boolean? = null) {
        val state = when (success) {
            true -> LoadState.SUCCESS
            false -> LoadState.FAIL
            else -> LoadState.IDEL
        }
        loadStateLD.postValue(state)
    }

    fun bindLoading(activity: BaseActivty) {
        // Earlier observers from this activity are cleared so that binding again does not add
        // duplicates.
        loadStateLD.removeObservers(activity)
        loadStateLD.observe(activity, Observer {
            if (it.loading()) {
                activity.showLoading()
            } else {
                activity.hideLoading()
            }
        })
    }

    fun bindLoading(fragment: BaseFragment) {
        // The view's lifecycle owner drops this observer when the fragment's view is destroyed.
        loadStateLD.observe(fragment.viewLifecycleOwner, Observer {
            if (it.loading()) {
                fragment.showLoading()
            } else {
                fragment.hideLoading()
            }
        })
    }

}
