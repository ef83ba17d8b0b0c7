/*
 * Logs a line under tag resgrUserFore when the task completes, whatever its outcome, since the
 * task is never inspected.
 */
package com.fg.womenhistory

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class ResgistrUserCompleteListener(
    private val dataReg: Unit
) : OnCompleteListener<Void> {

    override fun onComplete(it: Task<Void>) {
                Log.d("resgrUserFore", "addOnCompleteListener  " + dataReg)
            }
}
