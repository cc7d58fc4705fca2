/*
 * Reads and deletes saved image records through LitePal. Reads return records newest first by
 * timestamp, and each delete call returns the number of rows it removed.
 */
package com.melladex.textaddsticker.dao

import com.melladex.textaddsticker.bean.ImageRecordBean

import org.litepal.LitePal

object ImageRecordDao {

    /**
     * 获取所有文件保存保存记录
     */
    fun getAllRecord():List<ImageRecordBean> {
        return LitePal
                .order("timestamp desc")
                .find(ImageRecordBean::class.java)
    }

    /**
     * 删除一条保存记录
     */
    fun deleteRecord(imageRecordBean:ImageRecordBean):Int {
        return imageRecordBean.delete()
    }

    /**
     * 删除所有保存记录
     */
    fun deleteAllRecord() = LitePal.deleteAll(ImageRecordBean::class.java)
}
