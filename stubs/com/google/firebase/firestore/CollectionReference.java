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

    public DocumentReference document(String documentPath) {
        String full = FirebaseFirestore.normalizePath(path + "/" + FirebaseFirestore.normalizePath(documentPath));
        if (full.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments: " + full);
        }
        int cut = full.lastIndexOf('/');
        return new DocumentReference(firestore, full.substring(0, cut), full.substring(cut + 1));
    }
}
