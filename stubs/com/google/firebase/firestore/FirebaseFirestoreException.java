// Stand-in for Firebase Firestore's FirebaseFirestoreException: the error that failed Firestore
// tasks and snapshot listeners carry (e.g. updating a document that does not exist).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
