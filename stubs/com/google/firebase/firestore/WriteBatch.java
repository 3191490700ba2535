/* Stand-in for Cloud Firestore's write batch: its writes apply all together or not at all. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class WriteBatch {

    private final FirebaseFirestore mFirestore;
    /** Each write to the documents by path; false when it can't apply. */
    private final List<Predicate<Map<String, Map<String, Object>>>> mWrites = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        mFirestore = firestore;
    }

    public WriteBatch set(DocumentReference reference, Map<String, Object> data) {
        mWrites.add(docs -> {
            docs.put(reference.mPath, new HashMap<>(data));
            return true;
        });
        return this;
    }

    /** Fails, as Firestore's NOT_FOUND does, when the document doesn't exist. */
    public WriteBatch update(DocumentReference reference, String field, Object value) {
        mWrites.add(docs -> docs.computeIfPresent(reference.mPath, (path, data) -> {
            final Map<String, Object> updated = new HashMap<>(data);
            updated.put(field, value);
            return updated;
        }) != null);
        return this;
    }

    public WriteBatch delete(DocumentReference reference) {
        mWrites.add(docs -> {
            docs.remove(reference.mPath);
            return true;
        });
        return this;
    }

    public Task<Void> commit() {
        return mFirestore.commit(mWrites);
    }
}
