// Stand-in for Firebase Auth's FirebaseAuthException: why a sign-in or sign-up task failed, with
// an error code such as ERROR_EMAIL_ALREADY_IN_USE or ERROR_WRONG_PASSWORD.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
