/*
 * Serves as the home screen: each tile either opens another screen directly or, for the image
 * features, asks for camera and storage permission and then opens a gallery picker whose picks go
 * to the edit, format or puzzle screens. During data setup it observes the update view model and
 * asks it for a check, showing a forced or optional update dialog when the installed version is
 * older. Back presses open a detainment screen for a result, and only a RESULT_OK reply closes
 * home. The first resume of each instance starts ClearCacheService when the cache folder has
 * entries.
 */
package com.melladex.textaddsticker.ui.activities

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.permissionx.guolindev.PermissionX
import com.ixralio.common_library.utils.DensityUtils
import com.ixralio.common_library.utils.PackageUtils
import com.ixralio.map.base.BaseActivty
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.UpdateBean
import com.melladex.textaddsticker.dialog.CardPaperDialog
import com.melladex.textaddsticker.dialog.UpdateDialog
import com.melladex.textaddsticker.services.ClearCacheService
import com.ixralio.common_library.utils.FileUtils
import com.melladex.textaddsticker.utils.GlideEngine
import com.melladex.textaddsticker.utils.logd
import com.melladex.textaddsticker.viewmodel.UpdateViewmodel
import java.io.File

/**
 * 主页
 */
class HomeActivity : BaseActivty() {
    // 是否已检查过清除缓存
    private var isCleanCache = false

    /**
     * Created lazily by viewModels() and scoped to this activity; first touched in initData.
     */
    private val updateViewmodel: UpdateViewmodel by viewModels()
    private lateinit var rlActivityHomeImage: RelativeLayout
    private lateinit var rlActivityHomeMine: ImageView
    private lateinit var rlHomePuzzleVertical: RelativeLayout
    private lateinit var rlHomeFormat: RelativeLayout
    private lateinit var rlHomePuzzleHorizontal: RelativeLayout
    private lateinit var rlHomeCard: RelativeLayout
    private lateinit var imgActivityHomeBanner: AppCompatImageView
    private lateinit var rlHomeGif: RelativeLayout
    /**
     * Stays null until initData registers it, and onBackPressed does nothing while it is null.
     */
    var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    override fun getRootView(): Int = R.layout.activity_home

    override fun initView() {
        rlActivityHomeImage = findViewById(R.id.rl_activity_home_image)
        rlActivityHomeMine = findViewById(R.id.rl_activity_home_mine)
        rlHomePuzzleVertical = findViewById(R.id.rl_home_puzzle_vertical)
        rlHomePuzzleHorizontal = findViewById(R.id.rl_home_puzzle_horizontal)
        rlHomeCard = findViewById(R.id.rl_home_card)
        rlHomeFormat = findViewById(R.id.rl_home_format)
        imgActivityHomeBanner = findViewById(R.id.img_activity_home_banner)
        rlHomeGif = findViewById(R.id.rl_home_gif)
        // The image tile and the format tile share select; its type argument (0 here, 1 for
        // format) picks the destination screen, and a permission denial silently does nothing.
        rlActivityHomeImage.setOnClickListener { requestPermission { select(0) } } // 图片处理
        rlActivityHomeMine.setOnClickListener { startActivity(Intent(this, MineActivity::class.java)) }
        findViewById<RelativeLayout>(R.id.rl_activity_home_text).setOnClickListener { startActivity(Intent(this, TransformActivity::class.java)) }
        // The type 0 for the vertical tile and 1 for the horizontal tile is passed through
        // unchanged to PuzzleActivity.
        rlHomePuzzleVertical.setOnClickListener { puzzlePermission { selectPuzzlePictures(0) } }
        rlHomePuzzleHorizontal.setOnClickListener { puzzlePermission { selectPuzzlePictures(1) } }
        rlHomeCard.setOnClickListener {
            // 打开弹框
            val cardPaperDialog = CardPaperDialog()
            cardPaperDialog.show(supportFragmentManager, "card_paper")
        }
        rlHomeFormat.setOnClickListener { requestPermission { select(1) } }
        imgActivityHomeBanner.setOnClickListener { startActivity(Intent(this, UserGroupActivity::class.java)) }
        rlHomeGif.setOnClickListener { startActivity(Intent(this, GifActivity::class.java)) }
    }

    override fun initData() {
        // A failed result or a null payload only logs, so the user sees no dialog and no retry.
        updateViewmodel.update.observe(this) { rest ->
            if (!rest.isSuccess) {
                "更新失败".logd()
                return@observe
            }
            val data = rest.data
            if (data == null) {
                "更新失败".logd()
                return@observe
            }
            update(data)
        }
        // The observer above is attached before the check starts, so its result has a receiver.
        updateViewmodel.checkUpdate()

        // 挽留页面返回结果
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == RESULT_OK) {
                // 关闭主页
                finish()
            }
        }
    }

    /**
     * 更新
     */
    private fun update(updateBean: UpdateBean){
        val sincevsCode = updateBean.sincevsCode
        val versionCode = updateBean.versionCode
        // 是否更新
        if (PackageUtils.getVersionCode(activity) < versionCode) {
            // 是否是强制更新
            if (PackageUtils.getVersionCode(activity) < sincevsCode) {
                // 强制更新
                val option = DialogOption(false, false, width = DensityUtils.dp2px(this,304), height = ViewGroup.LayoutParams.WRAP_CONTENT, dimAmount = 0.3f)
                // Unlike the optional path, this dialog gets false for its first two DialogOption
                // arguments and an update callback that finishes the host via activity.
                val updateDialog = UpdateDialog(option).apply {
                    setDataBean(updateBean)
                    setOnUpdateCallback {
                        this@HomeActivity.activity?.finish()
                    }
                }
                updateDialog.show(supportFragmentManager,"update")
            } else {
                // 非强制更新
                val option = DialogOption(width = DensityUtils.dp2px(this,304), height = ViewGroup.LayoutParams.WRAP_CONTENT, dimAmount = 0.3f)
                val updateDialog = UpdateDialog(option).apply {
                    setDataBean(updateBean)
                }
                updateDialog.show(supportFragmentManager,"update")
            }
        }
    }

    /**
     * 请求权限
     */
    private fun requestPermission(action: () -> Unit) {
        // The action runs only when every requested permission is granted; puzzlePermission below
        // requests the same pair the same way.
        PermissionX.init(this).permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).request { allGranted, _, _ ->
            if (allGranted) {
                action()
            }
        }
    }

    /**
     * 请求权限
     */
    private fun puzzlePermission(action: () -> Unit) {
        PermissionX.init(this).permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).request { allGranted, _, _ ->
            if (allGranted) {
                action()
            }
        }
    }

    /**
     * 选择图片的流程
     */
    internal fun select(type: Int) {
        // The picker allows one static image because GIFs are excluded and maxSelectNum is 1.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1).imageEngine(GlideEngine.createGlideEngine()).isGif(false).forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result.isNullOrEmpty()) return
                        // Safe to take index 0 since the empty case returned above.
                        val localMedia = result[0]
                        if(type == 0) {
                            // 图片处理
                            EditActivity.startActivity(this@HomeActivity, localMedia)
                        }else{
                            // 图片格式化
                            FormatActivity.startActivity(this@HomeActivity, localMedia)
                        }
                    }

                    // Cancelling the picker leaves home unchanged.
                    override fun onCancel() {}
                })
    }

    /**
     * 拼图选择图片的流程
     */
    internal fun selectPuzzlePictures(type: Int) {
        // Up to ten images may be picked, and the whole list is handed to PuzzleActivity as an
        // ArrayList together with the layout type.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(10).imageEngine(GlideEngine.createGlideEngine()).isGif(false).forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result.isNullOrEmpty()) return
                        // 拼图
                        PuzzleActivity.startActivity(this@HomeActivity, result as ArrayList<LocalMedia>,type)
                    }

                    override fun onCancel() {}
                })
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, but the isCleanCache flag limits the work to the first call per
        // activity instance.
        cleanCache()
    }

    /**
     * 清除缓存文件夹
     */
    private fun cleanCache() {
        if (isCleanCache) return
        // The flag is set before the checks, so a missing or empty folder is not re-examined on
        // later resumes.
        isCleanCache = true
        val filePath = FileUtils.getFilePath(this, "cache")
        val file = File(filePath)
        if (!file.exists()) return
        if (!file.isDirectory) return
        // list() returns null when the path cannot be listed, which ends the check like an empty
        // folder.
        val list = file.list() ?: return
        if (list.isEmpty()) return
        // From Android O on, a service started this way must call startForeground soon after
        // starting or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, ClearCacheService::class.java))
        } else {
            startService(Intent(this, ClearCacheService::class.java))
        }
    }

    /**
     * super is never called, so back never closes home directly; closing depends on the detainment
     * screen returning RESULT_OK.
     */
    override fun onBackPressed() {
        // 拦截退出按键，打开挽留页面
        activityResultLauncher?.launch(Intent(this, DetainmentActivityActivity::class.java))
    }

}
