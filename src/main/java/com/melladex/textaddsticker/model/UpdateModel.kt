/*
 * Asks the server for app update information and returns it as Rest. A ret of "0" counts as
 * success; any other ret, or an exception, gives a failure.
 */
package com.melladex.textaddsticker.model

import com.ixralio.adder.net.BaseApi
import com.ixralio.adder.net.RetrofitUtils
import com.melladex.textaddsticker.base.BaseModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.bean.UpdateBean


class UpdateModel : BaseModel() {

    suspend fun checkUpdate(): Rest<UpdateBean> {
        try {
            val respone =
                RetrofitUtils.getInstance().create(BaseApi::class.java).checkUpdate().await()
            return if (respone.ret == "0") {
                Rest.success(respone.data)
            } else Rest.fail("网络请求失败 code:" + respone.ret)
        } catch (e: Exception) {
            // The exception is only printed, and the generic failure below is returned.
            e.printStackTrace()
        }

        return Rest.fail("网络请求失败")
    }
}
