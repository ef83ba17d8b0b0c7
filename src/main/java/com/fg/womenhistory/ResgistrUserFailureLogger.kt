/*
 * Logs a failed task's localized message under tag resgrUserFore, and as an object one instance is
 * shared.
 */
package com.fg.womenhistory

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

object ResgistrUserFailureLogger : OnFailureListener {

    override fun onFailure(it: Exception) {
                Log.d("resgrUserFore", "addOnFailureListener" + it.localizedMessage)
            }
}
