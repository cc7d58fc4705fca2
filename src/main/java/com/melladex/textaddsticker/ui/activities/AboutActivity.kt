/*
 * Shows the about screen; it only supplies its layout and does no view or data setup.
 */
package com.melladex.textaddsticker.ui.activities

import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R

class AboutActivity:BaseActivty() {
    override fun initView() {

    }

    override fun initData() {

    }


    override fun getRootView(): Int {
        return R.layout.activity_about
    }
}
