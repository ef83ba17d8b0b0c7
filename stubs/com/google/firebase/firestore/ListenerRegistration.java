// Stand-in for Firebase Firestore's ListenerRegistration: what addSnapshotListener returns, to
// stop that listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
