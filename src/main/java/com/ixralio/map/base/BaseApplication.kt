package com.ixralio.map.base

import android.app.Application
import android.content.Context
import com.ai.cwf.unrar.App
import com.cs.core.GifApp
import com.evrato.gifmaker.sticker.StickerInitHelper
import com.ixralio.common_library.CommonInitHelper
import com.ixralio.common_library.utils.SaveUtils
import com.ixralio.identification.utils.SaveConstants
import com.melladex.textaddsticker.BuildConfig
import com.valdano.library.base.ColorPickerInitHelper
import org.litepal.LitePal

/**
 * The app's Application. onCreate sets what is read before the privacy consent (context, app, the shared
 * preferences' context); init() starts the rest, once the user has consented.
 */
open class BaseApplication : Application() {

    private var inited = false

    companion object {
        lateinit var context: Context
        lateinit var app: BaseApplication

        // In-memory hand-over between screens ("puzzleBeans", "delegate")
        private val dataMap = HashMap<String, Any?>()

        fun getData(key: String): Any? = dataMap[key]

        fun putData(key: String, value: Any?) {
            dataMap[key] = value
        }

        /** Authority of the manifest's FileProvider. */
        fun getFileProvider(): String = BuildConfig.APPLICATION_ID + ".fileprovider"
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        app = this
        CommonInitHelper.init(this)
        App.init(this)
        // Consent given on an earlier launch: SplashActivity calls init() only right after the guide dialog.
        if (SaveUtils.getBoolean(SaveConstants.READ_PROTOCOL, false)) {
            init()
        }
    }

    /** Starts the libraries; runs once however often it is called. */
    open fun init() {
        if (inited) {
            return
        }
        inited = true
        LitePal.initialize(this)
        GifApp.init(this)
        StickerInitHelper.init(this)
        ColorPickerInitHelper.getInstance().init(this)
    }
}
