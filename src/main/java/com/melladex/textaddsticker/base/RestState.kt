package com.melladex.textaddsticker.base

/**
 * The state codes a Rest carries.
 */
enum class RestState(val code: Int) {
    LOADING(0),
    SUCCESS(1),
    FAIL(2)
}
