// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google ID token (a JWT) into a
// credential; FirebaseAuth reads the account from the token's claims without verifying it.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
