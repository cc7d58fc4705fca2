/*
 * Runs the update check from UpdateModel in the view model's scope between the loading and
 * complete states. It publishes the returned Rest unchanged, so observers receive failures as well
 * as successes.
 */
package com.melladex.textaddsticker.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.bean.UpdateBean
import com.melladex.textaddsticker.model.UpdateModel

import kotlinx.coroutines.launch

class UpdateViewmodel : BaseViewModel() {

    val update = MutableLiveData<Rest<UpdateBean>>()

    private val model = UpdateModel()

    fun checkUpdate(){
        viewModelScope.launch {
            stateLoading()
            val rest = model.checkUpdate()
            stateComplete()
            update.value = rest
        }
    }
}
