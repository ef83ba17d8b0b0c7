/*
 * Resumes the held continuation with a succeeded task's result, which becomes the value the
 * awaiting coroutine gets back.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ResgistrUserAwaitSuccess<T>(
    private val continuation: CancellableContinuation<T>
) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        continuation.resume(result)
    }
}
