/*
 * Fetches the remote config entry for the given ckey and maps the reply to Rest. The server
 * signals success with the string ret "0", not a number.
 */
package com.melladex.textaddsticker.model

import com.ixralio.adder.net.BaseApi
import com.ixralio.adder.net.RetrofitUtils
import com.melladex.textaddsticker.base.BaseModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.bean.CommonConfigBean


class SplashModel : BaseModel() {

    suspend fun getConfig(ckey: String): Rest<CommonConfigBean> {
        try {
            val config = RetrofitUtils.getInstance().create(BaseApi::class.java).getConfig(ckey).await()
            return if (config.ret == "0") {
                Rest.success(config.data)
            } else Rest.fail("网络请求失败 code:" + config.ret)
        } catch (e: Exception) {
            // Any exception is only printed, so the call ends in the generic failure returned
            // below.
            e.printStackTrace()
        }

        return Rest.fail("网络请求失败")
    }
}
