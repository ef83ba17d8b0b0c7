// Stand-in for Firebase Auth's AuthResult: a successful sign-in or sign-up (the app reads the user
// from FirebaseAuth.getCurrentUser).
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
