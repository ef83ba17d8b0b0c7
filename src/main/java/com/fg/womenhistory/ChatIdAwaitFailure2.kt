/*
 * Relays a task's failure to the suspended coroutine, which resumes by throwing that same
 * exception where it awaited.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class ChatIdAwaitFailure2(private val continuation: CancellableContinuation<Any>) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        continuation.resumeWithException(exception)
    }
}
