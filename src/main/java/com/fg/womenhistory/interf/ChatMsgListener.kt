/*
 * Callback that receives one chat message, which may be null.
 */
package com.fg.womenhistory.interf

import com.fg.womenhistory.konstr.FireMsg
import java.util.concurrent.ExecutionException

interface ChatMsgListener {
    @Throws(InterruptedException::class, ExecutionException::class)
    fun getMsg(msg: FireMsg?)
}
