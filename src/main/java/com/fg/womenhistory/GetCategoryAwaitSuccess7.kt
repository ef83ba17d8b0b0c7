/*
 * On task success, resumes the suspended coroutine with the result, which becomes the value of its
 * await.
 */
package com.fg.womenhistory

import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class GetCategoryAwaitSuccess7<TResult>(private val continuation: CancellableContinuation<TResult>) :
    OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        continuation.resume(result)
    }
}
