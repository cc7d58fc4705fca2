package com.ixralio.adder.net

import com.melladex.textaddsticker.base.BaseRespone
import com.melladex.textaddsticker.bean.CommonBean
import com.melladex.textaddsticker.bean.CommonConfigBean
import com.melladex.textaddsticker.bean.UpdateBean
import com.melladex.textaddsticker.model.text.TTFBean
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app server's calls, relative to the base URL (BuildConfig.BASE_URL, ".../almanac/").
 */
interface BaseApi {

    /** Config text stored under ckey ("common_config", "audit_info") in data.val. */
    @GET("config")
    fun getConfig(@Query("ckey") ckey: String): Deferred<BaseRespone<CommonConfigBean>>

    /** The server's fonts; t only keeps caches from answering. */
    @GET("typeface")
    fun loadTypeface(@Query("t") t: Long): Deferred<BaseRespone<List<TTFBean>>>

    @GET("update")
    fun checkUpdate(): Deferred<BaseRespone<UpdateBean>>

    @FormUrlEncoded
    @POST("feedback")
    fun feedback(@Field("content") content: String, @Field("phone") phone: String): Deferred<CommonBean<Any>>
}
