package com.fg.womenhistory.list

/**
 * Result of an upload: the download URL, or the failure's message.
 */
interface ListenerBack {
    fun back(url: String)
    fun error(msg: String?)
}
