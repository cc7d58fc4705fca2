/*
 * Drives the "Mine" settings screen. initView makes this activity the click listener for every
 * row, and onClick sends each row id to another activity, cache clearing, the app market, sharing,
 * or an update check. The update check goes through UpdateViewmodel. Its result comes back to the
 * observer registered in initData, and update then compares the installed version code with two
 * thresholds. That comparison picks a forced dialog, an optional dialog, or an "already latest"
 * toast. Sharing builds its text from a saved share address when one is stored.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.ixralio.common_library.utils.DensityUtils
import com.ixralio.common_library.utils.MarketUtils
import com.ixralio.common_library.utils.PackageUtils
import com.ixralio.common_library.utils.SaveUtils
import com.ixralio.identification.utils.SaveConstants
import com.ixralio.map.base.BaseActivty
import com.ixralio.map.base.DialogOption
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.UpdateBean
import com.melladex.textaddsticker.dialog.UpdateDialog
import com.melladex.textaddsticker.model.cache.ClearCacheTask
import com.melladex.textaddsticker.utils.showToast
import com.melladex.textaddsticker.viewmodel.UpdateViewmodel
import kotlinx.android.synthetic.main.activity_mine.*

class MineActivity : BaseActivty(), View.OnClickListener {
    // Obtained through the viewModels delegate, so it is scoped to this activity and survives
    // configuration changes.
    private val updateViewmodel: UpdateViewmodel by viewModels()
    override fun getRootView() = R.layout.activity_mine

    override fun initView() {
        tv_common_statubar_title.text = "我的"
        rl_activity_mine_share.setOnClickListener(this)
        rl_activity_mine_feedback.setOnClickListener(this)
        rl_activity_mine_update.setOnClickListener(this)
        rl_activity_mine_privacy.setOnClickListener(this)
        rl_activity_mine_protocol.setOnClickListener(this)
        rl_activity_mine_cache.setOnClickListener(this)
        rl_activity_mine_thumbup.setOnClickListener(this)
        rl_activity_mine_record.setOnClickListener(this)
        rl_activity_mine_about.setOnClickListener(this)
        rl_activity_mine_support.setOnClickListener(this)
        rl_activity_mine_qq.setOnClickListener(this)
    }

    override fun initData() {
        // Bound to this activity's lifecycle. A failed result and a successful result with null
        // data both show the returned message, or a fixed "update failed" text when the message is
        // null.
        updateViewmodel.update.observe(this, Observer {
            if (!it.isSuccess) {
                showToast(it.msg ?: "更新失败")
                return@Observer
            }
            val data = it.data
            if (data == null) {
                showToast(it.msg ?: "更新失败")
                return@Observer
            }
            update(data)
        })
        updateViewmodel.bindLoading(this)
    }

    private fun update(data: UpdateBean) {
        // sincevsCode is the threshold below which the update is forced. With versionCode 8 and
        // sincevsCode 6, installed 5 gets the forced dialog, installed 7 gets the optional one,
        // and installed 8 gets the toast.
        val sincevsCode = data.sincevsCode
        val versionCode = data.versionCode

        // Strictly less than, so an equal version counts as current. A sincevsCode above
        // versionCode never forces anything unless the installed version is also below
        // versionCode.
        if (PackageUtils.getVersionCode(getActivity()) < versionCode) {
            if (PackageUtils.getVersionCode(getActivity()) < sincevsCode) {
                // forced update: the dialog cannot be dismissed
                val dialog = UpdateDialog(DialogOption(false, false, DensityUtils.dp2px(
                        this, 304), ViewGroup.LayoutParams.WRAP_CONTENT, dimAmount = 0.3f))

                // When the dialog fires its update callback, this activity is finished.
                dialog.setOnUpdateCallback {
                    getActivity()?.finish()
                }
                dialog.setDataBean(data)
                dialog.show(supportFragmentManager, "update")
            } else {
                // Leaves the first two DialogOption flags at their defaults, unlike the forced
                // branch, which passes false for both.
                val dialog = UpdateDialog(DialogOption(width = DensityUtils.dp2px(
                    this, 304), height = ViewGroup.LayoutParams.WRAP_CONTENT, dimAmount = 0.3f))
                dialog.setDataBean(data)
                dialog.show(supportFragmentManager, "update")
            }
        } else {
            // "Already the latest version" toast.
            Toast.makeText(getActivity(), "已经是最新版本了", Toast.LENGTH_SHORT).show()

        }
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch, so nothing happens.
        when (v?.id) {

            R.id.rl_activity_mine_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.rl_activity_mine_cache -> {
                ClearCacheTask(this).execute()
            }
            R.id.rl_activity_mine_feedback -> {
                startActivity(Intent(this, FeedbackActivity::class.java))
            }
            R.id.rl_activity_mine_share -> {
                share()
            }
            R.id.rl_activity_mine_protocol -> {
                // ProtocolActivity gets type 0 from the protocol row and type 1 from the privacy
                // row.
                val intent = Intent(
                    this, ProtocolActivity::class.java
                )
                intent.putExtra("type", 0)
                startActivity(intent)
            }
            R.id.rl_activity_mine_qq -> {
                startActivity(Intent(this, UserGroupActivity::class.java))
            }
            R.id.rl_activity_mine_thumbup -> {
                MarketUtils.getTools().startMarket(this)
            }
            R.id.rl_activity_mine_privacy -> {
                val intent = Intent(
                    this, ProtocolActivity::class.java
                )
                intent.putExtra("type", 1)
                startActivity(intent)
            }
//              更新
            R.id.rl_activity_mine_update -> {
                // Only starts the request; the outcome is handled by the observer set up in
                // initData.
                updateViewmodel.checkUpdate()
            }
            R.id.rl_activity_mine_record -> {
                startActivity(Intent(this, RecordActivity::class.java))

            }
        }

    }

    private fun share() {
        // Defaults to an empty string, so a missing key falls into the first branch.
        val shareAddress = SaveUtils.getString(SaveConstants.SHARE_ADDRESS, "")

        // isEmpty is true for null or empty. Without a stored address, the text asks the user to
        // search for the app by name in an app market; otherwise the address is appended.
        if (TextUtils.isEmpty(shareAddress)) {
            shareText(
                "我发现一个好用的图片编辑软件,请前往应用市场搜索试试吧：" + PackageUtils.getAppName(
                    this
                ) + "。"
            )
        } else {
            shareText(
                "我发现一个好用的图片编辑软件：" + PackageUtils.getAppName(
                    this
                ) + ",快来试试吧！" + shareAddress
            )
        }
    }

    // Sends plain text through ACTION_SEND wrapped in a chooser titled "Share to". A null string
    // still starts the chooser, with a null EXTRA_TEXT.
    fun shareText(string: String?) {


        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, string)
        shareIntent.type = "text/plain"

        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(shareIntent, "分享到"))


    }

}
