// Stand-in for Firebase's Kotlin entry point com.google.firebase.ktx.Firebase: an empty object
// that the firestore/storage extension properties hang off.
package com.google.firebase.ktx

object Firebase
