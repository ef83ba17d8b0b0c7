// Stand-in for Firebase Firestore's @IgnoreExtraProperties: marks a model class whose extra
// document fields are ignored when mapping (the Gson-based mapping ignores them anyway).
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
