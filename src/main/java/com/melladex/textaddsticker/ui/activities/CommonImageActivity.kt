/*
 * Shows an image whose location comes from the "path" intent extra. Type 0 (the default) uses the
 * subsampling large-image view, and any other type loads it with Glide. A toolbar menu can open
 * InfoActivity with that path or share it. Each load adds one to a stored view counter. On back
 * press, the counter shows a comment dialog at count 1 or a recommend dialog at count 2, once each
 * per activity instance, before back is allowed through.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.ixralio.common_library.utils.SaveUtils
import com.ixralio.common_library.utils.ShareFileUtils
import com.ixralio.identification.utils.SaveConstants
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.dialog.CommentDialog
import com.melladex.textaddsticker.dialog.RecommendDialog
import com.melladex.textaddsticker.dialog.ToolbarDialog
import java.io.File

class CommonImageActivity : BaseActivty(){

    /**
     * Set from the "path" extra in initData; while it is null, the info and share callbacks do
     * nothing.
     */
    var path:String? = null

    override fun getRootView():Int {
        return R.layout.activity_common_image
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_common_statubar_title).text = "详情"
        findViewById<ImageView>(R.id.img_common_image_menu).setOnClickListener {
            ToolbarDialog().run {
                setInfoCallback {
                    path?.run {
                        var intent = Intent(this@CommonImageActivity,InfoActivity::class.java)
                        intent.putExtra("path",this)
                        this@CommonImageActivity.startActivity(intent)
                    }
                }
                setShareCallback {
                    path?.run {
                        ShareFileUtils.shareImage(this@CommonImageActivity,this)
                    }
                }
                show(supportFragmentManager,"toolbar")
            }
        }
    }

    override fun initData() {
        path = intent.getStringExtra("path")
        var type = intent.getIntExtra("type",0)
        // On this branch path must be present, because both image calls unwrap it with !!.
        if(type==0) {
            //大图显示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                findViewById<SubsamplingScaleImageView>(R.id.large_activity_common_image).setImage(ImageSource.uri(path!!))
            } else {
                findViewById<SubsamplingScaleImageView>(R.id.large_activity_common_image).setImage(ImageSource.uri(Uri.fromFile(File(path!!))))
            }
        }else{
            Glide.with(this).load(path).into(findViewById<ImageView>(R.id.img_activity_common_image))
        }
        // The stored count goes up on every load. For example, the first ever view moves it from 0
        // to 1, so the next back press shows the comment dialog.
        var count = SaveUtils.getInt(SaveConstants.RESULT_SHOW_COUNT,0)
        SaveUtils.putInt(SaveConstants.RESULT_SHOW_COUNT,++count)
    }

    /**
     * These flags limit each dialog to one showing per activity instance, so the next back press
     * falls through to super.
     */
    var showComment = false
    var showRecommend = false

    override fun onBackPressed() {

        var showCount = SaveUtils.getInt(SaveConstants.RESULT_SHOW_COUNT,0)
        // For example, with a count of 2, the first back press shows RecommendDialog and the
        // second one closes the screen.
        if(showCount==1 && !showComment){
            //弹出评论对话框
            showComment = true
            CommentDialog().show(supportFragmentManager,"comment")
        }else if(showCount==2 && !showRecommend){
            //弹出推荐对话框
            showRecommend = true
            RecommendDialog().show(supportFragmentManager,"recommend")
        }else{
            super.onBackPressed()
        }
    }
}
