/*
 * On task failure, resumes the held continuation with the exception, so the suspended coroutine
 * throws it at its suspension point.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class SetMsgAwaitFailure1(
    private val continuation: CancellableContinuation<*>
) : OnFailureListener {

    override fun onFailure(it: Exception) {
                continuation.resumeWithException(it)
            }
}
