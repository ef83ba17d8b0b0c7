// Stand-in for Firebase Firestore's QueryDocumentSnapshot: a DocumentSnapshot that came from a
// query, so the document always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
