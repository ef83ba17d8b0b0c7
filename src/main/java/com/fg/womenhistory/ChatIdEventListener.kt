/*
 * Forwards newly added Firestore documents from a snapshot listener to a ChatMsgListener as
 * FireMsg objects. Each event's document changes are scanned, and only ADDED entries are converted
 * and passed on; modified and removed documents are ignored.
 */
package com.fg.womenhistory

import android.util.Log
import com.fg.womenhistory.interf.ChatMsgListener
import com.fg.womenhistory.konstr.FireMsg
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

internal class ChatIdEventListener(private val listener:ChatMsgListener) : EventListener<QuerySnapshot> {

    override fun onEvent(
        value: QuerySnapshot?,
        error: FirebaseFirestoreException?
    ) {
        // When the listen fails, nothing reaches the listener; the error is only logged.
        if (error != null) {
            Log.w("chatIdListener", "listen:error", error)
            return
        }
        Log.d("chatIdLiser", "Nesy: "+value!!.documents)
        // Iterates over the changes since the previous snapshot, not the full result set.
        value.documentChanges.forEach { doc ->
            when (doc.type) {
                DocumentChange.Type.ADDED -> {
                    // A document that fails to convert is logged and skipped, so the remaining
                    // changes still reach the listener.
                    try {
                        val msg = doc.document.toObject(FireMsg::class.java)
                        listener.getMsg(msg)
                    } catch (e: Exception) {
                        Log.w("chatIdListener", "ex:error", e)
                    }
                }
                else -> {
                }
            }

        }
    }
}
