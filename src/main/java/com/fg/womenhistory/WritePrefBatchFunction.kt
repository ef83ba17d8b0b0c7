/*
 * Adds one set of hashMap on laRef to a Firestore write batch, replacing that document's fields
 * when the batch commits.
 */
package com.fg.womenhistory

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.WriteBatch

class WritePrefBatchFunction(
    private val laRef: DocumentReference,
    private val hashMap: HashMap<String, Any>
) : WriteBatch.Function {
    override fun apply(batch: WriteBatch) {
        batch.set(laRef, hashMap)
    }
}
