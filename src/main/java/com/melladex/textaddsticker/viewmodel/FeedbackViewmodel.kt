/*
 * Submits feedback text and a phone number through FeedbackModel, wraps the call in loading-state
 * hooks, and republishes the result as a Rest in feedback.
 */
package com.melladex.textaddsticker.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.model.FeedbackModel
import kotlinx.coroutines.launch

class FeedbackViewmodel : BaseViewModel() {
    val feedback = MutableLiveData<Rest<Any>>()
    private val feedbackModel = FeedbackModel()

    fun feedback(content: String, phone: String) {
        viewModelScope.launch {
            stateLoading()
            val rest = feedbackModel.feedback(content, phone)
            stateComplete()

            if (rest.isSuccess) {
                feedback.value = Rest.success(rest.data)
            } else {
                // A missing failure message becomes an empty string, so observers still receive a
                // failure value.
                feedback.value = Rest.fail(rest.msg ?: "")
            }
        }
    }
}
