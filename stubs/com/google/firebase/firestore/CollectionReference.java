/* Stand-in for Cloud Firestore's collection reference. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null);
    }

    /**
     * Ids here are random UUIDs, unlike Firestore's 20-character auto-ids.
     */
    public DocumentReference document() {
        return document(UUID.randomUUID().toString());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(mFirestore, mPath + "/" + id);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        final DocumentReference reference = document();
        return mFirestore.batch().set(reference, data).commit().continueWith(task -> reference);
    }
}
