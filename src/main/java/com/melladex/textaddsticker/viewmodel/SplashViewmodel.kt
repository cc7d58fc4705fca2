/*
 * Fetches two remote config entries, "common_config" then "audit_info", in one coroutine and
 * reports a single combined outcome on configData. Each response becomes a Rest success only when
 * its ret is "0". Any other code or a thrown exception becomes a fail. The two private loaders
 * persist the entry values through SaveUtils and return whether they wrote anything. configData is
 * set to success only when both loaders return true.
 */
package com.melladex.textaddsticker.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixralio.adder.net.BaseApi
import com.ixralio.adder.net.RetrofitUtils
import com.ixralio.common_library.utils.SaveUtils
import com.ixralio.identification.utils.SaveConstants
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.bean.CommonConfigBean
import com.melladex.textaddsticker.bean.ConfigBean
import com.melladex.textaddsticker.model.SplashModel
import com.melladex.textaddsticker.model.TypefaceModel
import com.melladex.textaddsticker.utils.GsonUtils
import kotlinx.coroutines.launch

class SplashViewmodel : BaseViewModel() {
    val configData = MutableLiveData<Rest<Any>>()
    private val splashModel = SplashModel()
    private val typefaceModel = TypefaceModel()
    fun getConfig() {
        viewModelScope.launch {
            //通用配置
            val commonConfig: Rest<CommonConfigBean> = try {
                // The requests run one after another, because the audit request is built only
                // after this await resumes.
                val respone = RetrofitUtils.getInstance().create(BaseApi::class.java)
                    .getConfig("common_config").await()
                // ret is compared as the string "0", so for example ret "1" yields a fail message
                // ending in "code:1".
                if (respone.ret == "0") Rest.success(respone.data)
                else Rest.fail("网络请求失败 code:" + respone.ret)
            } catch (e: Exception) {
                e.printStackTrace()
                Rest.fail("网络请求失败")
            }
            //获取审核信息
            val adConfig: Rest<CommonConfigBean> = try {
                val respone = RetrofitUtils.getInstance().create(BaseApi::class.java)
                    .getConfig("audit_info").await()
                if (respone.ret == "0") Rest.success(respone.data)
                else Rest.fail("网络请求失败 code:" + respone.ret)
            } catch (e: Exception) {
                e.printStackTrace()
                Rest.fail("网络请求失败")
            }
            //两项配置都要保存，再判断结果
            val adLoaded = loadAdConfig(adConfig)
            val commonLoaded = loadCommonConfig(commonConfig)
            if (adLoaded && commonLoaded) {
                // The payload is an empty string; observers only check success or fail.
                configData.value = Rest.success("")
            }
            else configData.value = Rest.fail("配置错误")
        }
    }

    /**
     * 加载审核信息
     */
    private fun loadAdConfig(commonConfig: Rest<CommonConfigBean>): Boolean {
        // On a fail or null data nothing is written, so any previously stored audit value stays in
        // place.
        if (!commonConfig.isSuccess) return false
        val config = commonConfig.data ?: return false
        // The audit value is stored as raw text without parsing.
        val adInfo: String = config.`val`
        SaveUtils.putString(SaveConstants.IMAGE_AUDIT_INFO, adInfo)
        return true
    }


    /**
     * 加载公共信息
     *
     */

    private fun loadCommonConfig(commonConfig: Rest<CommonConfigBean>): Boolean {
        if (!commonConfig.isSuccess) return false
        val config = commonConfig.data ?: return false
        val commonInfo: String = config.`val`
        // The stored value is itself JSON and is parsed into ConfigBean here; userGroupInfo is
        // serialized back to JSON below, so USER_GROUP_INFO always holds JSON text.
        val configBean= GsonUtils.toBean(commonInfo,ConfigBean::class.java)//转换为模型
        //保存相关信息
        SaveUtils.putString(SaveConstants.SHARE_ADDRESS, configBean.shareAddress)
        SaveUtils.putString(
            SaveConstants.USER_GROUP_INFO,
            GsonUtils.toJson(configBean.userGroupInfo)
        )

        return true
    }

}
