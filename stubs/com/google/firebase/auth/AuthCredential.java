// Stand-in for Firebase Auth's AuthCredential: what signInWithCredential signs in with (here only
// Google credentials, made by GoogleAuthProvider.getCredential).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
