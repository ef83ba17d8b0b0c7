/*
 * Resumes the waiting coroutine exceptionally with the failed task's exception, so the caller sees
 * it thrown.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class LastIdAwaitFailure2(private val continuation: CancellableContinuation<Any>) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        continuation.resumeWithException(exception)
    }
}
