/*
 * Loads one category of text templates off the main thread and publishes it on templateData. The
 * load is bracketed by stateLoading and stateComplete from the base view model, so observers of
 * that state see loading end just before the template arrives.
 */
package com.melladex.textaddsticker.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.model.TextTemplateModel
import com.melladex.textaddsticker.model.text.Template
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TextTemplateViewModel:BaseViewModel() {

    val templateData = MutableLiveData<Template>()

    val textTemplateModel = TextTemplateModel()

    fun getTemplate(position:Int) {

        viewModelScope.launch {
            stateLoading()
            val template = withContext(Dispatchers.IO){
                // Positions 0 to 4 pick love, philosophy, poetry, struggle and young; any other
                // value, such as -1 or 7, falls back to love.
                when(position){
                    0 -> textTemplateModel.getLoveTemplate()
                    1 -> textTemplateModel.getPhilosophyTemplate()
                    2 -> textTemplateModel.getPoetryTemplate()
                    3 -> textTemplateModel.getStruggleTemplate()
                    4 -> textTemplateModel.getYoungTemplate()
                    else -> textTemplateModel.getLoveTemplate()
                }
            }
            stateComplete()
            templateData.value = template
        }
    }
}
