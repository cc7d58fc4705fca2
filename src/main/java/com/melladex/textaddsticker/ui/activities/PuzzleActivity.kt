/*
 * Shows a list of picked images laid out as a puzzle and hands the result to SaveParamsActivity.
 * initData reads the pictures and a layout type from the intent and gives them to PuzzleBeanProxy,
 * which reports back through a callback. On success the beans fill a RecyclerView, vertical for
 * type 0 and horizontal otherwise. On failure the save area is hidden and a snackbar offers only
 * to close the screen.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.luck.picture.lib.entity.LocalMedia
import com.ixralio.map.base.BaseActivty
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.PuzzleBean
import com.melladex.textaddsticker.puzzle.delegate.PuzzleBeanProxy
import com.melladex.textaddsticker.ui.adapters.HorizontalPuzzleAdapter
import com.melladex.textaddsticker.ui.adapters.VerticalPuzzleAdapter

import kotlinx.android.synthetic.main.activity_puzzle.*

import java.io.Serializable
import java.util.ArrayList

class PuzzleActivity : BaseActivty() {

    /**
     * puzzleBeans stays null until the proxy's success callback assigns it.
     */
    private var pictures: ArrayList<LocalMedia> ?=null
    private var type: Int = 0;
    private var puzzleBeans: List<PuzzleBean> ?= null

    override fun getRootView(): Int {
        return R.layout.activity_puzzle
    }

    override fun initView() {

        tv_common_statubar_title.text = "拼图"

        // The beans travel through BaseApplication's data store under the key "puzzleBeans" rather
        // than in the intent; a tap before success stores null.
        tv_puzzle_save.setOnClickListener {
            BaseApplication.putData("puzzleBeans",puzzleBeans)
            SaveParamsActivity.startActivity(this,type)
        }
    }

    override fun initData() {
        pictures = intent.getSerializableExtra("pictures") as ArrayList<LocalMedia>?
        type = intent.getIntExtra("type", 0)
        // The callback is set before start() so both outcomes reach this activity; success keeps
        // the beans and fills the list, while fail stops further use.
        val puzzleBeanProxy = PuzzleBeanProxy(this, pictures, type)
        puzzleBeanProxy.setCallBack(object : PuzzleBeanProxy.CallBack{
            override fun success(puzzleBeans: List<PuzzleBean>) {
                hideLoading()
                this@PuzzleActivity.puzzleBeans = puzzleBeans
                normalLoad()
            }

            override fun fail(e:Exception) {
                // INVISIBLE hides the save area but keeps its layout space; the indefinite
                // snackbar stays until its action finishes the activity.
                root_save_params.visibility = View.INVISIBLE
                hideLoading()
                Snackbar.make(root_activity_puzzle,"当前所选图片存在尺寸过大图片，无法进行拼接",Snackbar.LENGTH_INDEFINITE).setAction("知道了",object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        finish()
                    }
                }).show()
            }
        })
        puzzleBeanProxy.start()
        showLoading()
    }

    private fun normalLoad() {
        // Returns without touching the list when no beans are present.
        val beans = puzzleBeans ?: return
        if (type == 0) {
            val adapter = VerticalPuzzleAdapter(this, beans)
            recycler_puzzle.layoutManager = LinearLayoutManager(this)
            recycler_puzzle.adapter = adapter
        } else {
            // Any type other than 0 uses the horizontal adapter and layout manager.
            val adapter = HorizontalPuzzleAdapter(this, beans)
            recycler_puzzle.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            recycler_puzzle.adapter = adapter
        }
    }

    companion object {
        fun startActivity(context: Context, pictures: ArrayList<LocalMedia>, type: Int) {
            val starter = Intent(context, PuzzleActivity::class.java)
            // The cast selects putExtra's Serializable overload, which initData reads back with
            // getSerializableExtra.
            starter.putExtra("pictures", pictures as Serializable)
            starter.putExtra("type", type)
            context.startActivity(starter)
        }
    }
}
