package com.melladex.textaddsticker.bean

/**
 * data of getConfig: the value stored under the requested key (for common_config a JSON string).
 */
data class CommonConfigBean(val `val`: String)
