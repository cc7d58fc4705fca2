/*
 * Shows details for the image named by the "path" extra: display name, stored file path and date
 * added come from MediaStore, and the size text comes from BitmapSizeUtils. Below Android Q the
 * extra is treated as a file path and resolved to a content Uri through queryUriForImage; from Q
 * on it is parsed as a Uri string. Any failed lookup leaves the MediaStore fields as the layout
 * set them.
 */
package com.melladex.textaddsticker.ui.activities

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import com.ixralio.common_library.utils.BitmapSizeUtils
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 图片详情
 */
class InfoActivity : BaseActivty() {
    override fun getRootView(): Int = R.layout.activity_info

    override fun initView() {
        findViewById<TextView>(R.id.tv_common_statubar_title).text = "图片详情"
    }

    override fun initData() {
        // May be null or empty; loadImageInfo then returns early, but the size lookup below still
        // runs with the same value.
        val path = intent.getStringExtra("path")
        loadImageInfo(path)

        val size = BitmapSizeUtils.getSize(this, path)
        // Shown as the first two entries of the returned array joined by " * ".
        findViewById<TextView>(R.id.tv_activity_info_size).text = "${size[0]} * ${size[1]}"
    }

    private fun loadImageInfo(path: String?) {
        if (TextUtils.isEmpty(path)) return
        val uri: Uri? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            queryUriForImage(path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        } else {
            Uri.parse(path)
        }
        if (uri == null) return
        // Width and height are requested but only date, data and name are read below.
        val query = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME), null, null, null)
                ?: return
        // moveToFirst is false when no row matched, and the cursor is closed before returning.
        if (!query.moveToFirst()) {
            query.close()
            return
        }
        val time = query.getString(query.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
        val address = query.getString(query.getColumnIndex(MediaStore.Images.Media.DATA))
        val name = query.getString(query.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))

        // DATE_ADDED is stored in seconds, so 1600000000 becomes 1600000000000 milliseconds for
        // Date.
        var timeInMillis = time.toLong() * 1000
        // Formats in the device's default locale and time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = simpleDateFormat.format(Date(timeInMillis))

        findViewById<TextView>(R.id.tv_activity_info_name).text = name
        findViewById<TextView>(R.id.tv_activity_info_address).text = address
        findViewById<TextView>(R.id.tv_activity_info_date).text = date
        query.close()
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * the table Uri with that row's id appended, or null when the query fails or nothing matches.
     */
    fun queryUriForImage(path: String?, databaseUri: Uri): Uri? {
        var uri: Uri? = null
        val sb = StringBuilder()
        val file = File(path)
        val absolutePath = file.absolutePath
        // Builds the selection "DATA=?" so the path is bound as an argument.
        sb.append(MediaStore.Audio.Media.DATA).append("=?")
        val resolver = contentResolver
        val cursor = resolver.query(databaseUri, null, sb.toString(), arrayOf(absolutePath), null)
        if (cursor == null) {
            Log.d("uritest", "queryUriForImage: uri为空 1")
            return null
        }
        cursor.moveToFirst()
        var id = -1
        if (!cursor.isAfterLast) {
            // With a null projection all columns are returned, and column 0 is read as the id; -1
            // marks no row.
            id = cursor.getInt(0)
        }
        cursor.close()
        if (id == -1) {
            Log.d("uritest", "queryUriForImage: uri为空 2")
            return null
        }
        val baseUri = Uri.parse(databaseUri.toString())
        // For id 42 this yields the base Uri followed by "/42".
        uri = Uri.withAppendedPath(baseUri, id.toString() + "")
        return uri
    }
}
