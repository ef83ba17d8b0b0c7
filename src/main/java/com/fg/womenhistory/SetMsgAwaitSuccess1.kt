/*
 * On task success, resumes the held continuation with the result, which the suspended coroutine
 * receives as its value.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SetMsgAwaitSuccess1<T>(
    private val continuation: CancellableContinuation<T>
) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        continuation.resume(result)
    }
}
