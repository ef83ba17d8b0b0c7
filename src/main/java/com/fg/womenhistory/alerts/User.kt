package com.fg.womenhistory.alerts

import android.graphics.Bitmap
import com.github.bassaer.chatmessageview.model.IChatUser

/**
 * A chat participant shown by ChatView. The email is the id, and an empty string stands in when
 * it is null. A null icon means the messages show no avatar.
 */
class User(email: String?, private val userName: String?, private var userIcon: Bitmap?) : IChatUser {

    private val userId: String = email ?: ""

    override fun getId(): String = userId

    override fun getName(): String? = userName

    override fun getIcon(): Bitmap? = userIcon

    override fun setIcon(icon: Bitmap?) {
        userIcon = icon
    }
}
