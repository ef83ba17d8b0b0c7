/*
 * Chat message record: ids, sender profile image, name and email, time and text.
 */
package com.fg.womenhistory.konstr

data class FireMsg(
        var idMsg: String? = null,
        var idChat: Int = 0,
        var imgProfile: String? = null,
        var name: String? = null,
        var email: String? = null,
        var time: Long = 0,
        var msg: String? = null
)
