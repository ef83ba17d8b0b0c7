// Stand-in for Firebase Storage's StorageMetadata: what an upload reports about the stored object.
package com.google.firebase.storage;

public class StorageMetadata {
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    /** The object's full path, without a leading slash (e.g. "images_art/a.jpg"). */
    public String getPath() {
        return reference.path;
    }

    public StorageReference getReference() {
        return reference;
    }
}
