/* Stand-in for Cloud Firestore's query: a collection's documents, ordered by one field. */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore mFirestore;
    final String mPath;
    private final String mField;
    private final Direction mDirection;

    Query(FirebaseFirestore firestore, String path, String field, Direction direction) {
        mFirestore = firestore;
        mPath = path;
        mField = field;
        mDirection = direction;
    }

    /**
     * A second orderBy replaces the first here, while Firestore adds it as a further ordering.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(mFirestore, mPath, field, direction);
    }

    /** Documents without the ordering field are left out. */
    @SuppressWarnings("unchecked")
    private List<QueryDocumentSnapshot> get() {
        final List<QueryDocumentSnapshot> result = new ArrayList<>();
        final String prefix = mPath + "/";
        for (Map.Entry<String, Map<String, Object>> doc : mFirestore.mDocs.entrySet()) {
            final String path = doc.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0 && doc.getValue().containsKey(mField)) {
                result.add(new QueryDocumentSnapshot(path.substring(prefix.length()), doc.getValue()));
            }
        }
        final Comparator<QueryDocumentSnapshot> order = Comparator.comparing(doc -> (Comparable<Object>) doc.mData.get(mField));
        result.sort(mDirection == Direction.DESCENDING ? order.reversed() : order);
        return result;
    }

    /**
     * metadataChanges is ignored: INCLUDE adds no metadata events here, unlike Firestore.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return mFirestore.listen(new Runnable() {
            private List<QueryDocumentSnapshot> mLast;

            @Override
            public void run() {
                final List<QueryDocumentSnapshot> docs = get();
                final List<DocumentChange> changes = DocumentChange.between(mLast == null ? Collections.emptyList() : mLast, docs);
                if (mLast == null || !changes.isEmpty()) {
                    mLast = docs;
                    listener.onEvent(new QuerySnapshot(changes), null);
                }
            }
        });
    }
}
