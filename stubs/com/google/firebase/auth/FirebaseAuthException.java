// Stand-in for Firebase Auth's FirebaseAuthException: why a sign-in or sign-up task failed.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
