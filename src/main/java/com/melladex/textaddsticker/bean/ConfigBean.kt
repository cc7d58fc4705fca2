/*
 * Groups a UserGroupBean with a share address string.
 */
package com.melladex.textaddsticker.bean

data class ConfigBean(
        val userGroupInfo: UserGroupBean,
        val shareAddress: String
)
