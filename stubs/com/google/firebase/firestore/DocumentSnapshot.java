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

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** All fields (a copy), or null when the document does not exist. */
    public Map<String, Object> getData() {
        return Values.copyMap(data);
    }

    /** One field (dotted paths reach into maps); null when missing. Integral numbers come back as Long. */
    public Object get(String field) {
        if (data == null) {
            return null;
        }
        Object v = Values.getPath(data, field);
        return Values.isMissing(v) ? null : Values.copy(v);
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
