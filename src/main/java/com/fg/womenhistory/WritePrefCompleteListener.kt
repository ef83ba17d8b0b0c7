/*
 * Logs the written map under tag writePref33 once the batch task completes, whether it succeeded
 * or not.
 */
package com.fg.womenhistory

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class WritePrefCompleteListener(
    private val hashMap: HashMap<String, Any>
) : OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        Log.d("writePref33", "addOnCompleteListener  " + hashMap)
    }
}
