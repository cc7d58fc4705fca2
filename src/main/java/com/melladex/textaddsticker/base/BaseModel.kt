/*
 * Runs a deferred network call and turns its wrapped response into a Rest, giving data on a
 * success code and a failure message on any other code or thrown exception.
 */
package com.melladex.textaddsticker.base

import com.melladex.textaddsticker.bean.CommonBean
import kotlinx.coroutines.Deferred

open class BaseModel {
    // 响应请求
    suspend inline fun <T> transform(method: () -> Deferred<BaseRespone<T>>): Rest<T> {
        try {
            val respone = method().await()
            // Success here is only the string "0", and any other ret goes into the failure text.
            return if (respone.ret == "0") {
                Rest.success(respone.data)
            } else {
                Rest.fail<T>("网络请求失败 code:" + respone.ret)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return Rest.fail<T>("网络请求失败")
        }
    }

    //  通用的结果类形式
    suspend inline fun <T> transform_common(method: () -> Deferred<CommonBean<T>>): Rest<T> {
        try {
            val respone = method().await()
            // This variant treats numeric code 0 as success and puts msg, not the code, in the
            // failure text.
            return if (respone.code == 0) {
                Rest.success(respone.data)
            } else {
                Rest.fail<T>("网络请求失败 code:" + respone.msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return  Rest.fail<T>("网络请求失败")
        }
    }
}
