/*
 * Turns the task's cancellation into cancelling the continuation, so the awaiting coroutine gets a
 * CancellationException.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnCanceledListener
import kotlinx.coroutines.CancellableContinuation

class GetDataAwaitCanceled3(private val continuation: CancellableContinuation<Any>) : OnCanceledListener {
    override fun onCanceled() {
        continuation.cancel()
    }
}
