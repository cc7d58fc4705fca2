package com.melladex.textaddsticker.bean

/**
 * data of checkUpdate: the newest versionCode, the lowest still allowed (sincevsCode; below it the
 * update is forced) and the APK address.
 */
data class UpdateBean(
    val versionCode: Int,
    val sincevsCode: Int,
    val downloadUrl: String?
)
