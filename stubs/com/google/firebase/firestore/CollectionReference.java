// Stand-in for Firebase Firestore's CollectionReference: a query over every document of one
// collection of the in-memory store (sub-collections are kept under their full path).
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /** A document with a new random 20-character id. */
    public DocumentReference document() {
        return document(firestore.newId());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path, id);
    }
}
