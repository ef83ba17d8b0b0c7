/*
 * Holds one account's profile, status and score as read from Firestore, ignoring document fields
 * the class lacks.
 */
package com.fg.womenhistory.data_main

import androidx.annotation.Keep
import com.google.firebase.firestore.IgnoreExtraProperties

@Keep
@IgnoreExtraProperties
data class InfoAccount(
    val idUser: String,
    val initData: String,
    val photo: String,
    val displayName: String,
    val lastOnline: String,
    val status: String,
    val score: Int
) {
    /**
     * The no-argument form gives idUser "0", score 0 and every other field empty.
     */
    constructor() : this("0", "", "", "", "", "",0)
}
