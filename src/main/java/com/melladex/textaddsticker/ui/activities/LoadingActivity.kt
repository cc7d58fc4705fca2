/*
 * Shows a modal progress screen while a LoadingPresenter, built from the intent's "type" extra,
 * does its work, and reports whether saving succeeded. initData creates and attaches the
 * presenter, checks it is valid, starts it, and then spins the progress image. The presenter
 * answers through success or fail, which swap the spinner for a text button. On success that
 * button returns the path to the caller with RESULT_OK. The back key and outside taps are ignored
 * until a result arrives, and the presenter is detached in onDestroy.
 */
package com.melladex.textaddsticker.ui.activities

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import android.widget.Toast

import com.valdano.library.utils.DensityUtils
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.puzzle.LoadingContract
import com.melladex.textaddsticker.puzzle.LoadingPresenter
import kotlinx.android.synthetic.main.activity_loading.*

class LoadingActivity : BaseActivty(), LoadingContract.View {
    // Nullable because it is only created in initData; onDestroy uses a safe call in case initData
    // never ran.
    private var loadingPresenter: LoadingPresenter? = null

    companion object {
        val request_code = 10086
    }

    override fun initView() {
        // Posted so it runs after the root is attached and has layout params; the width becomes
        // 90% of the screen, so a 1080 px screen gives 972 px.
        root_activity_loading.post(Runnable {
            val layoutParams = root_activity_loading.layoutParams
            layoutParams.width = (DensityUtils.getScreenWidth() * .9f).toInt()
            root_activity_loading.layoutParams = layoutParams
        })
    }

    // Left empty so the back key cannot close the screen while saving is in progress.
    override fun onBackPressed() {

    }

    override fun initData() {
        // Only API 26 (O) skips the portrait lock; every other version is forced to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        loadingPresenter = LoadingPresenter(intent.getIntExtra("type", 0))
        loadingPresenter?.attachView(this)
        // An invalid type finishes the screen at once, and the return keeps loading and the
        // animation from starting.
        if (!loadingPresenter!!.isValid()) {
            finish();
            return;
        }
        loadingPresenter?.loading()
        startAnimator();
        setFinishOnTouchOutside(false)

    }

    fun startAnimator() {
        // One full turn, repeated without end, until the result handlers hide the image.
        val rotation = ObjectAnimator.ofFloat(img_activity_loading_progress, "rotation", 0f, 360f)
        rotation.repeatCount = ObjectAnimator.INFINITE
        rotation.start()
    }

    override fun getRootView(): Int {
        return R.layout.activity_loading
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingPresenter?.detachView()
    }


    override fun success(path: String?) {
        img_activity_loading_progress.visibility = View.GONE
        tv_activity_loading_go.text = "保存成功"
        tv_activity_loading_go.visibility = View.VISIBLE
        // The path is put into the intent that launched this activity, and that intent goes back
        // as the result; path may be null.
        tv_activity_loading_go.setOnClickListener {
            intent.putExtra("path", path)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        setFinishOnTouchOutside(true)
    }

    // msg is not shown; the toast and the button both show the fixed "save failed" text.
    override fun fail(msg: String?) {
        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
        img_activity_loading_progress.visibility = View.GONE
        tv_activity_loading_go.text = "保存失败"
        tv_activity_loading_go.visibility = View.VISIBLE
        tv_activity_loading_go.setOnClickListener {
            finish()
        }
        setFinishOnTouchOutside(true)
    }
}
