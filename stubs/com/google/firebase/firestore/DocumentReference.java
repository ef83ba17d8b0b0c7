// Stand-in for Firebase Firestore's DocumentReference: points at one document (by its collection
// path and id) of the in-memory store; reads and writes complete before the call returns.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /**
     * getId and getPath are package-private in this stub, whereas Firestore's DocumentReference
     * offers both as public methods.
     */
    String getId() {
        return id;
    }

    String getPath() {
        return collectionPath + "/" + id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, getPath() + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(collectionPath, id)));
    }

    public Task<Void> set(Object data) {
        return new WriteBatch(firestore).set(this, data).commit();
    }

    public Task<Void> set(Object data, SetOptions options) {
        return new WriteBatch(firestore).set(this, data, options).commit();
    }

    public Task<Void> update(String field, Object value) {
        return new WriteBatch(firestore).update(this, field, value).commit();
    }

    public Task<Void> delete() {
        return new WriteBatch(firestore).delete(this).commit();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference{" + getPath() + "}";
    }
}
