/* Stand-in for Cloud Firestore's metadata option: the in-memory database has no metadata. */
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE, INCLUDE
}
