package com.melladex.textaddsticker.bean

/**
 * data of checkUpdate: the newest versionCode, the lowest still allowed (sincevsCode; below it the
 * update is forced), the APK address, and what UpdateDialog shows: the version name and the message.
 */
data class UpdateBean(
    val versionCode: Int,
    val sincevsCode: Int,
    val downloadUrl: String?,
    val versionName: String?,
    val message: String?
)
