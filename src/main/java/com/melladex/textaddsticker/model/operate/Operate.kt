package com.melladex.textaddsticker.model.operate

/**
 * 各种操作的interface
 */
interface Operate {
    /**
     * 显示
     */
    fun show()

    /**
     * 隐藏
     */
    fun hide()

    /**
     * back
     */
    fun back()

    /**
     * 当前是否展开
     */
    fun isExpand() : Boolean
}
