/*
 * Resumes the suspended coroutine with the task's success value; the TResult parameter keeps
 * listener and continuation types aligned.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ChatIdAwaitSuccess1<TResult>(private val continuation: CancellableContinuation<TResult>) :
    OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        continuation.resume(result)
    }
}
