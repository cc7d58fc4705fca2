/*
 * Sends user feedback text and a phone value through the shared Retrofit API and wraps the reply
 * in Rest, succeeding with the reply data only when code is 0.
 */
package com.melladex.textaddsticker.model

import com.ixralio.adder.net.BaseApi
import com.ixralio.adder.net.RetrofitUtils
import com.melladex.textaddsticker.base.BaseModel
import com.melladex.textaddsticker.base.Rest


class FeedbackModel : BaseModel() {

    suspend fun feedback(content: String, phone: String): Rest<Any> {
        // On a non-zero code, the failure message carries the server's msg field.
        try {
            val bean = RetrofitUtils.getInstance().create(BaseApi::class.java).feedback(content, phone).await()
            return if (bean.code == 0) {
                Rest.success(bean.data)
            } else Rest.fail("网络请求失败 code:" + bean.msg)
        } catch (e: Exception) {
            // Exceptions are only logged, so the call falls through to the generic failure below.
            e.printStackTrace()
        }

        return Rest.fail("网络请求失败")
    }
}
