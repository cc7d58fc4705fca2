/*
 * Lists load states with flags: only LOADING shows loading, and IDEL and SUCCESS count as
 * complete.
 */
package com.melladex.textaddsticker.base

enum class LoadState(val loading: Boolean = false, val complete: Boolean = false) {
    FAIL(false, false),
    IDEL(false, true),
    SUCCESS(false, true),
    LOADING(true, false);

    fun loading(): Boolean = loading

    fun isComplete(): Boolean = complete
}
