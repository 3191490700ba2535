/* Stand-in for Cloud Firestore's query snapshot: the changes since the last one. */
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    private final List<DocumentChange> mChanges;

    QuerySnapshot(List<DocumentChange> changes) {
        mChanges = changes;
    }

    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        return mChanges;
    }
}
