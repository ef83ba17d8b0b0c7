/*
 * Reads the whole resource at a URL synchronously; any exception, including a malformed URL,
 * yields null.
 */
package com.fg.womenhistory

import java.net.URL

internal fun readFileBytes(url: String): ByteArray? = try {
    URL(url).readBytes()
} catch (e: Exception) {
    null
}
