/*
 * Turns a task's cancellation into coroutine cancellation, so the suspended caller gets a
 * CancellationException instead of a result.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnCanceledListener
import kotlinx.coroutines.CancellableContinuation

class ChatIdAwaitCanceled3(private val continuation: CancellableContinuation<Any>) : OnCanceledListener {
    override fun onCanceled() {
        continuation.cancel()
    }
}
