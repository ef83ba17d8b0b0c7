/*
 * On task cancellation, cancels the continuation, so the suspended caller ends with a
 * CancellationException.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnCanceledListener
import kotlinx.coroutines.CancellableContinuation

class GetCategoryAwaitCanceled9(private val continuation: CancellableContinuation<Any>) : OnCanceledListener {
    override fun onCanceled() {
        continuation.cancel()
    }
}
