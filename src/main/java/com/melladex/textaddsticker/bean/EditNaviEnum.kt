/*
 * Lists the edit navigation entries, each pairing a drawable resource id with a display label.
 */
package com.melladex.textaddsticker.bean

import com.melladex.textaddsticker.R

enum class EditNaviEnum(var imgId: Int, title: String) {
     TEXT(R.drawable.icon_text, "文字"),
     REPLACE(R.drawable.icon_replace, "替换"),
     STICKER(R.drawable.icon_sticker, "贴图"),
     CLIP(R.drawable.icon_clip, "裁剪"),
     STYLE(R.drawable.icon_style, "滤镜"),
     GRAFFITI(R.drawable.icon_graffiti, "手绘");

     /**
      * The constructor parameter title is not a property, so init copies it here; every constant
      * runs init, so reading it never hits an uninitialized lateinit.
      */
     lateinit var title: String

     init {
          this.title = title
     }
}
