/*
 * Runs the launch sequence: it shows the rounded app icon and name, then gates start-up on a saved
 * protocol flag, a network check and a remote config request. Control passes from readProtocol to
 * checkNetState to getConfig, and the result comes back through the configData observer registered
 * in initData. A failure at any step shows a non-cancelable dialog whose negative button finishes
 * the activity and whose positive button retries that step. On success, goHome opens HomeActivity
 * only when startMainPage allows it, and always finishes the splash.
 */
package com.melladex.textaddsticker.ui.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixralio.common_library.utils.NetStateUtils
import com.ixralio.common_library.utils.PackageUtils
import com.ixralio.common_library.utils.SaveUtils
import com.ixralio.identification.utils.SaveConstants
import com.ixralio.map.base.BaseActivty
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.dialog.GuideDialog
import com.melladex.textaddsticker.utils.GlideRoundTransform
import com.melladex.textaddsticker.viewmodel.SplashViewmodel

class SplashActivity : BaseActivty() {

    /**
     * When the launching intent sets KEY_START_MAIN to false, goHome only finishes the splash and
     * opens nothing. A missing extra keeps the default of true.
     */
    var startMainPage = true

    private val model by viewModels<SplashViewmodel>()

    companion object {
        val KEY_START_MAIN = "key_start_main"
    }

    override fun getRootView() = R.layout.activity_splash

    override fun initView() {
        Glide
            .with(this)
            .load(R.mipmap.ic_launcher)
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(this, 12)))
            .into(findViewById<ImageView>(R.id.img_activity_splash_icon))
        findViewById<TextView>(R.id.tv_activity_splash_name).text=PackageUtils.getAppName(this)
    }

    override fun initData() {
        startMainPage = intent.getBooleanExtra(KEY_START_MAIN, true)
        readProtocol()
        // Each result decides the next step. A failure opens retryConfirm, whose retry asks for
        // config again. A success leads to goHome through init.
        model.configData.observe(this, Observer<Rest<Any>> {
            if (!it.isSuccess) {
                retryConfirm()
            } else {
                init()
            }
        })
    }

    override fun isNeedImmersive(): Boolean {
        return true
    }

    private fun checkNetState(splashActivity: Activity) {
        // A state of 0 shows the network dialog. Any other value goes straight to the config
        // request.
        if (NetStateUtils.getNetState(splashActivity) == 0) {
            showNetDialog()
        } else {
            getConfig()
        }
    }

    private fun showNetDialog() {
        val dialog = AlertDialog.Builder(this).setTitle("网络异常")
            .setMessage("网络连接异常将影响您的使用，请检查网络后再次重试！")
            .setNegativeButton("取消") { dialogInterface, _ ->
                dialogInterface.dismiss()
                finish()
            }.setPositiveButton("重试") { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Retry runs the same check again, so the dialog comes back for as long as the
                // state stays 0.
                checkNetState(this)
            }.setCancelable(false).create()
        // Together with setCancelable(false), this leaves the two buttons as the only way out of
        // the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    fun getConfig() {
        model.getConfig()
    }

    private fun retryConfirm() {
        val dialog = AlertDialog.Builder(this).setTitle("数据异常")
            .setMessage("数据获取异常将影响您的使用，请重新获取配置后再试！")
            .setNegativeButton("取消") { dialogInterface, _ ->
                dialogInterface.dismiss()
                finish()
            }.setPositiveButton("获取") { dialogInterface, _ ->
                dialogInterface.dismiss()
                // This retry requests config again directly, without checking the network state
                // first.
                getConfig()
            }.setCancelable(false).create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    fun readProtocol() {
        if (SaveUtils.getBoolean(SaveConstants.READ_PROTOCOL, false)) {
            checkNetState(this)
        } else {
            val dialog = GuideDialog()
            dialog.show(supportFragmentManager, "guide")
            // Confirm saves the flag so later launches skip the guide, then joins the same network
            // check path that returning users take. Quit closes the splash.
            dialog.onConfirmListener = object : GuideDialog.OnConfirmListener {
                override fun confirm() {
                    SaveUtils.putBoolean(SaveConstants.READ_PROTOCOL, true)
                    checkNetState(this@SplashActivity)
                    BaseApplication.app.init()
                }

                override fun quit() {
                    finish()
                }
            }
        }
    }

    fun init() {
        goHome()
    }

    fun goHome() {
        if (startMainPage)
            startActivity(Intent(this, HomeActivity::class.java))
        // This runs in both branches, so the splash never stays on the back stack.
        finish()
    }

    // Back navigation is blocked on the splash screen
    override fun onBackPressed() {

    }
}
