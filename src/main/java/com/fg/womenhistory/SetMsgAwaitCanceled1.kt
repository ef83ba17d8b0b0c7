/*
 * A canceled Play services task cancels the held continuation, so the suspended coroutine stops
 * with cancellation.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnCanceledListener
import kotlinx.coroutines.CancellableContinuation

class SetMsgAwaitCanceled1(
    private val continuation: CancellableContinuation<*>
) : OnCanceledListener {
    override fun onCanceled() {
        continuation.cancel()
    }
}
