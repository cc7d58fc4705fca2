/*
 * Collects a feedback description and a phone entry, checks them in order, and passes them to
 * FeedbackViewmodel, whose feedback result is shown as a toast. initView wires the submit button
 * and a live character counter. initData binds the view model's loading state to this activity and
 * observes its results. Validation stops at the first failing check with a toast, and in that case
 * the view model is not called.
 */
package com.melladex.textaddsticker.ui.activities

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.utils.showToast
import com.melladex.textaddsticker.viewmodel.FeedbackViewmodel

class FeedbackActivity : BaseActivty() {
    private val feedbackViewmodel by viewModels<FeedbackViewmodel>()
    override fun initView() {
        findViewById<TextView>(R.id.tv_common_statubar_title).text = "用户反馈"
        findViewById<TextView>(R.id.tv_feedback_submit).setOnClickListener { submit() }
        findViewById<EditText>(R.id.edit_feedback_descript).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The counter is rebuilt from the whole text on every change, so typing five
            // characters shows 5/300. The 300 is only a displayed figure: this listener does not
            // limit input length.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                if (TextUtils.isEmpty(str)){
                    findViewById<TextView>(R.id.tv_feedback_descript_count).text = "0/300"
                }else{
                    findViewById<TextView>(R.id.tv_feedback_descript_count).text = "${str.length}/300"
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun initData() {
        feedbackViewmodel.bindLoading(this)
        // Each emitted result produces one toast, chosen by isSuccess, and the observer is bound
        // to this activity's lifecycle.
        feedbackViewmodel.feedback.observe(this){
            if (it.isSuccess){
                showToast("提交成功")
            }else{
                showToast("提交失败")
            }
        }
    }

    private fun submit(){
        val description = findViewById<EditText>(R.id.edit_feedback_descript).text.toString()
        if (TextUtils.isEmpty(description)){
            Toast.makeText(getActivity(), "请填写反馈内容", Toast.LENGTH_SHORT).show()
            return
        }

        val phone = findViewById<EditText>(R.id.edit_feedback_phone).text.toString()
        if (TextUtils.isEmpty(phone)){
            Toast.makeText(getActivity(), "请填写电话", Toast.LENGTH_SHORT).show()
            return
        }

        // Only the length is checked, so a 10-character entry is rejected with a toast and any
        // 11-character entry goes on.
        if (phone.length != 11){
            Toast.makeText(getActivity(), "电话格式有误", Toast.LENGTH_SHORT).show()
            return
        }

        // This call is reached only when all three checks pass. Its outcome comes back through the
        // feedback observer registered in initData.
        feedbackViewmodel.feedback(description, phone)

    }

    override fun getRootView(): Int {
        return R.layout.activity_feedback
    }
}
