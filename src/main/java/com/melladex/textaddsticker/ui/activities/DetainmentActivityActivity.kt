/*
 * A confirmation screen sized to 90% of the screen width that reports back to its caller. Cancel
 * just finishes. Confirm finishes with RESULT_OK and an "exit" extra of 1.
 */
package com.melladex.textaddsticker.ui.activities

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.valdano.library.utils.DensityUtils
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R

class DetainmentActivityActivity : BaseActivty(){

    companion object{
        val requestCode = 10086
    }
    override fun getRootView(): Int {
        return R.layout.activity_detainment_activity
    }

    override fun initView() {
        // Posting defers the resize until the view is attached and has layout params. For example,
        // a 1080 px wide screen gives a width of 972 px.
        findViewById<RelativeLayout>(R.id.root_activity_detainment).post {
            val params = findViewById<RelativeLayout>(R.id.root_activity_detainment).layoutParams
            params.width = (DensityUtils.getScreenWidth()*0.9f).toInt()
            findViewById<RelativeLayout>(R.id.root_activity_detainment).layoutParams = params
        }
        findViewById<TextView>(R.id.tv_activity_detainment_cancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_activity_detainment_certain).setOnClickListener {
            // The launching intent itself is sent back as the result data, so any extras it
            // arrived with come back along with "exit".
            val intent = this.intent
            intent.putExtra("exit",1)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    override fun initData() {

    }
}
