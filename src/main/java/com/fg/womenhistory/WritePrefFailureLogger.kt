/*
 * Logs a failed write's localized message under tag writePref33 through one shared object.
 */
package com.fg.womenhistory

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

object WritePrefFailureLogger : OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.d("writePref33", "addOnFailureListener" + it.localizedMessage)
    }
}
