// Stand-in for Firebase Auth's FirebaseUser: the profile of a signed-in account of the in-memory
// FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * A concrete holder of values fixed at construction, unlike Firebase's FirebaseUser, which is
 * abstract.
 */
public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    FirebaseUser(String uid, String email, String displayName, String photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl);
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", email=" + email + "}";
    }
}
