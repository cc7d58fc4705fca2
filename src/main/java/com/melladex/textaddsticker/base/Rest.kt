/*
 * Holds a call's outcome as a RestState code, optional message and data; fail and success build
 * the finished forms.
 */
package com.melladex.textaddsticker.base

data class Rest<T>(val code: Int = RestState.LOADING.code, val msg: String? = null, var data: T? = null) {
    val isSuccess
        get() = (this.code == RestState.SUCCESS.code)

    companion object {

        fun <T> fail(msg: String): Rest<T> {
            return Rest(code = RestState.FAIL.code, msg = msg)
        }

        fun <T> success(data: T?): Rest<T> {
            return Rest(code = RestState.SUCCESS.code, data = data)
        }
    }
}
