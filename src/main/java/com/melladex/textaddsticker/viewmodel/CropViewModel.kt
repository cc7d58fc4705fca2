/*
 * Builds the fixed set of crop aspect-ratio options off the main thread and publishes it through
 * cropBeans for observers to render. Each call to loadCropBeans rebuilds the whole list and
 * replaces the previous value.
 */
package com.melladex.textaddsticker.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.model.clip.CropRatioBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CropViewModel : BaseViewModel() {

    val cropBeans = MutableLiveData<List<CropRatioBean>>()

    fun loadCropBeans() {
        viewModelScope.launch {
            // The list is built on Dispatchers.IO, and withContext hands it back to the coroutine,
            // which resumes on viewModelScope's main dispatcher, where setting LiveData.value is
            // allowed.
            val beans = withContext(Dispatchers.IO) {
                val beans = mutableListOf<CropRatioBean>()
                // "Original" ratio, selected by default
                val origin = CropRatioBean("原始", -1f)
                origin.isSelected = true
                beans.add(origin)
                beans.add(CropRatioBean("1:1", 1f))
                beans.add(CropRatioBean("1:2", 0.5f))
                beans.add(CropRatioBean("1:3", 1f / 3))
                beans.add(CropRatioBean("2:1", 2f))
                beans.add(CropRatioBean("2:3", 2f / 3))
                beans.add(CropRatioBean("3:1", 3f))
                beans.add(CropRatioBean("3:2", 1.5f))
                beans.add(CropRatioBean("3:4", 0.75f))
                beans.add(CropRatioBean("4:3", 4f / 3))
                beans.add(CropRatioBean("5:3", 5f / 3))
                beans.add(CropRatioBean("5:4", 5f / 4))
                // Each ratio is width divided by height, so 16:9 gives 16f / 9 ≈ 1.78.
                beans.add(CropRatioBean("16:9", 16f / 9))
                beans
            }
            cropBeans.value = beans
        }
    }
}
