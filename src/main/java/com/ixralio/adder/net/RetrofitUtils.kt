package com.ixralio.adder.net

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.melladex.textaddsticker.BuildConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit of the app server: Gson bodies, calls returned as Deferred. The base URL is BuildConfig.BASE_URL
 * unless the system property "textaddsticker.baseUrl" names another (a stand-in server).
 */
object RetrofitUtils {

    private var retrofit: Retrofit? = null

    @Synchronized
    fun getInstance(): Retrofit {
        val baseUrl = System.getProperty("textaddsticker.baseUrl") ?: BuildConfig.BASE_URL
        retrofit?.let {
            if (it.baseUrl().toString() == baseUrl) return it
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .also { retrofit = it }
    }
}
