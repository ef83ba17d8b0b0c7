// Stand-in for Firebase Auth's AuthCredential: what signInWithCredential signs in with (here only
// Google credentials, made by GoogleAuthProvider.getCredential).
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }
}
