package com.fg.womenhistory.list

import com.fg.womenhistory.konstr.FireMsg
import java.util.concurrent.ExecutionException

/**
 * Receives the chat messages added in one snapshot; implementations may block on a future.
 */
interface ListenerMsg {
    @Throws(ExecutionException::class, InterruptedException::class)
    fun getDataFire(list: List<FireMsg>)
}
