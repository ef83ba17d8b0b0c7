// Stand-in for Firebase Firestore's FirebaseFirestoreSettings: the in-memory store behaves the same
// with or without persistence, so nothing is kept.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    public static final class Builder {
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
