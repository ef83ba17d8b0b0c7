/*
 * Holds a new user's id, initial data, photo and display name for Firestore.
 */
package com.fg.womenhistory.data_main

import androidx.annotation.Keep
import com.google.firebase.firestore.IgnoreExtraProperties

@Keep
@IgnoreExtraProperties
data class NewUsers (
    val idUser: String,
    val initData: String,
    val photo: String,
    val displayName: String
){
    /**
     * The no-argument form sets idUser to "0" and leaves the other fields empty.
     */
    constructor() : this("0", "", "", "")
}
