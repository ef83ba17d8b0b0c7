package com.fg.womenhistory

import com.google.firebase.firestore.WriteBatch

/**
 * dataReg is of type Unit, so every instance carries the same value.
 */
class ResgistrUserBatchFunction(
    private val dataReg: Unit
) : WriteBatch.Function {

    // Writes nothing to the batch.
    override fun apply(batch: WriteBatch) {
            }
}
