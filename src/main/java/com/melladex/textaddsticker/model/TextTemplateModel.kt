/*
 * Loads five sets of text templates from JSON files bundled in assets and keeps each parsed
 * Template in its own field. Each getter reads its asset through getJson and parses it with
 * GsonUtils on the first call only, then returns the cached instance on later calls.
 */
package com.melladex.textaddsticker.model

import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.model.text.Template
import com.melladex.textaddsticker.utils.GsonUtils

/**
 * 文字模板信息
 */


class TextTemplateModel {

    private var philosophyTemplate: Template? = null

    private var poetryTemplate: Template? = null

    private var youngTemplate: Template? = null

    private var loveTemplate: Template? = null

    private var struggleTemplate: Template? = null


    suspend fun getLoveTemplate(): Template {
        if (loveTemplate == null) loveTemplate =
            GsonUtils.toBean<Template>(getJson("template/love"), Template::class.java)
        // If toBean returns null, the !! throws, and the field stays null, so the next call parses
        // the file again.
        return loveTemplate!!
    }

    suspend fun getPhilosophyTemplate(): Template {

        if (philosophyTemplate == null) {
            philosophyTemplate =
                GsonUtils.toBean<Template>(getJson("template/philosophy"), Template::class.java)
        }

        return philosophyTemplate!!
    }

    suspend fun getPoetryTemplate(): Template {

        if (poetryTemplate == null) {
            poetryTemplate =
                GsonUtils.toBean<Template>(getJson("template/poetry"), Template::class.java)
        }

        return poetryTemplate!!
    }

    suspend fun getStruggleTemplate(): Template {

        if (struggleTemplate == null) {
            struggleTemplate =
                GsonUtils.toBean<Template>(getJson("template/struggle"), Template::class.java)
        }

        return struggleTemplate!!
    }

    suspend fun getYoungTemplate(): Template {
        if (youngTemplate == null) youngTemplate =
            GsonUtils.toBean<Template>(getJson("template/young"), Template::class.java)
        return youngTemplate!!
    }


    fun getJson(path: String): String {
        val input = BaseApplication.context.assets.open(path)
        // The buffer is sized from available() and filled by a single read(), so the whole file is
        // expected to be returned in one pass.
        val buffer = ByteArray(input.available())
        input.read(buffer)
        input.close()
        // String(buffer) decodes with the platform default charset, which on Android is UTF-8.
        return String(buffer)
    }

}
