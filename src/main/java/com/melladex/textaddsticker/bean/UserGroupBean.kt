/*
 * An immutable record of a group's key, name and number, all kept as strings.
 */
package com.melladex.textaddsticker.bean

data class UserGroupBean(val groupKey: String, val groupName: String, val groupNumber: String)
