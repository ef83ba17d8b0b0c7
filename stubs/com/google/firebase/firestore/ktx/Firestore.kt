// Stand-in for Firebase Firestore's Kotlin extension: Firebase.firestore is the one in-memory
// FirebaseFirestore of the process.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
