/*
 * Holds the edit activity and reads its recycler view when it is created.
 */
package com.melladex.textaddsticker.model.operate

import com.melladex.textaddsticker.ui.activities.EditActivity
import kotlinx.android.synthetic.main.activity_edit.*

/**
 * 编辑操作的wrapper类
 */
class EditOperateWrapper(val editActivity: EditActivity) {
    init {
        val recyclerView = editActivity.recycler_activity_edit
    }
}
