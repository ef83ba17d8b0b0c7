package com.fg.womenhistory.alerts

import android.graphics.Bitmap
import com.github.bassaer.chatmessageview.model.IChatUser

/**
 * A chat participant shown by ChatView: its name and icon. AlertChat tells senders apart by the
 * email of each message, so the email given here is not kept. A null icon means no avatar.
 */
class User(email: String?, private val userName: String?, private val userIcon: Bitmap?) : IChatUser {

    override fun getName(): String? = userName

    override fun getIcon(): Bitmap? = userIcon
}
