/*
 * Delivers a failed task's exception to the suspended coroutine, which throws it at its await
 * point on resumption.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class MyListAwaitFailure2(private val continuation: CancellableContinuation<Any>) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        continuation.resumeWithException(exception)
    }
}
