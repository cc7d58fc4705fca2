/*
 * Fetches the typeface list from the network inside the view model's coroutine scope and wraps the
 * reply in a Rest success or failure. TypefaceModel turns that Rest into TextTypeface items on the
 * IO dispatcher, and the result is posted to typefaceDatas. The loading state is raised before the
 * request and cleared just before the result is published.
 */
package com.melladex.textaddsticker.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.xinlan.imageeditlibrary.dragon.TextTypeface
import com.ixralio.adder.net.BaseApi
import com.ixralio.adder.net.RetrofitUtils
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.model.TypefaceModel
import com.melladex.textaddsticker.model.text.TTFBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TypefaceViewModel: BaseViewModel() {

    val typefaceDatas = MutableLiveData<List<TextTypeface>>()

    internal val typefaceModel = TypefaceModel()

    fun getTypefaces(){
        viewModelScope.launch {
            stateLoading()
            val rest = try {
                val respone = RetrofitUtils.getInstance().create(BaseApi::class.java).loadTypeface(System.currentTimeMillis()).await()
                // Only ret "0" counts as success. Any other code, or any exception, becomes a
                // failed Rest, and the model is still called so it can produce a list either way.
                if (respone.ret == "0") Rest.success(respone.data)
                else Rest.fail<List<TTFBean>>("网络请求失败 code:${respone.ret}")
            }catch (e:Exception){
                e.printStackTrace()
                Rest.fail<List<TTFBean>>("网络请求失败")
            }
            val result = withContext(Dispatchers.IO){
                typefaceModel.getTypefaces(rest)
            }
            stateComplete()
            // Setting value directly is fine here because viewModelScope resumes on the main
            // dispatcher after withContext returns.
            typefaceDatas.value = result
        }
    }
}
