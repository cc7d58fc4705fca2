package com.ixralio.identification.utils

/**
 * Keys of the values the app keeps with SaveUtils.
 */
object SaveConstants {
    // Boolean: the privacy guide was accepted
    val READ_PROTOCOL = "read_protocol"
    // String: the app's share address from the server config
    val SHARE_ADDRESS = "share_address"
    // String: JSON of the user group from the server config
    val USER_GROUP_INFO = "user_group_info"
    // String: the server's audit config, kept as sent
    val IMAGE_AUDIT_INFO = "image_audit_info"
    // Int: how many times the result screen was opened
    val RESULT_SHOW_COUNT = "result_show_count"
}
