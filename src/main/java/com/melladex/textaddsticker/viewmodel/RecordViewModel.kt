/*
 * Loads and deletes image records through ImageRecordDao. Each DAO call runs on the IO dispatcher
 * inside viewModelScope. The result is then set on a LiveData back on the calling main-thread
 * coroutine. Observers read recordData for the list and the boolean LiveData for delete outcomes.
 */
package com.melladex.textaddsticker.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.bean.ImageRecordBean
import com.melladex.textaddsticker.dao.ImageRecordDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecordViewModel : BaseViewModel() {
    val recordData = MutableLiveData<Rest<List<ImageRecordBean>>>()
    val insertStateLiveData = MutableLiveData<Boolean>()
    val deleteStateLiveData = MutableLiveData<Boolean>()
    val deleteAllStateLiveData = MutableLiveData<Boolean>()

    fun getAllRecord() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { ImageRecordDao.getAllRecord() }
            // A null list and an empty list both become a fail carrying the "no records" message,
            // so observers never receive an empty success.
            if (!result.isNullOrEmpty()) {
                recordData.value = Rest.success(result)
            } else recordData.value = Rest.fail("暂无记录")
        }
    }

    fun deleteRecord(imageRecordBean: ImageRecordBean) {
        viewModelScope.launch {
            val delete = withContext(Dispatchers.IO) { ImageRecordDao.deleteRecord(imageRecordBean) }
            // True only when the DAO reports at least one removed row, so deleting an
            // already-missing record posts false.
            deleteStateLiveData.value = delete > 0
        }
    }

    fun deleteAllRecord() {
        viewModelScope.launch {
            val delete = withContext(Dispatchers.IO) { ImageRecordDao.deleteAllRecord() }
            deleteAllStateLiveData.value = delete > 0
        }
    }
}
