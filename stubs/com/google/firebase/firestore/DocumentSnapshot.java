// Stand-in for Firebase Firestore's DocumentSnapshot: the fields of one document as they were when
// read (a private copy), or a missing document; toObject maps the fields onto a class with Gson.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data; // null when the document does not exist

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** All fields (a copy), or null when the document does not exist. */
    public Map<String, Object> getData() {
        return Values.copyMap(data);
    }

    /** One field; null when missing. Integral numbers come back as Long. */
    public Object get(String field) {
        return data == null ? null : Values.copy(data.get(field));
    }

    /** The fields mapped onto valueType, or null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Values.toObject(data, valueType);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + reference.getPath() + ", data=" + data + "}";
    }
}
