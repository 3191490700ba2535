/* Stand-in for Cloud Firestore's document change: one document added, moved or changed, or removed. */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final Type mType;
    private final QueryDocumentSnapshot mDocument;
    private final int mOldIndex;
    private final int mNewIndex;

    DocumentChange(Type type, QueryDocumentSnapshot document, int oldIndex, int newIndex) {
        mType = type;
        mDocument = document;
        mOldIndex = oldIndex;
        mNewIndex = newIndex;
    }

    public Type getType() {
        return mType;
    }

    public QueryDocumentSnapshot getDocument() {
        return mDocument;
    }

    public int getOldIndex() {
        return mOldIndex;
    }

    public int getNewIndex() {
        return mNewIndex;
    }

    static List<DocumentChange> between(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        final List<DocumentChange> changes = new ArrayList<>();
        final List<QueryDocumentSnapshot> current = new ArrayList<>(before);
        for (int i = current.size() - 1; i >= 0; i--) {
            final String id = current.get(i).getId();
            if (after.stream().noneMatch(doc -> doc.getId().equals(id))) {
                changes.add(new DocumentChange(Type.REMOVED, current.remove(i), i, -1));
            }
        }
        // The first i documents of current are in place before after's i-th is placed.
        for (int i = 0; i < after.size(); i++) {
            final QueryDocumentSnapshot doc = after.get(i);
            int old = -1;
            for (int j = i; j < current.size(); j++) {
                if (current.get(j).getId().equals(doc.getId())) {
                    old = j;
                }
            }
            if (old != i || !current.get(i).mData.equals(doc.mData)) {
                if (old >= 0) {
                    current.remove(old);
                }
                current.add(i, doc);
                changes.add(new DocumentChange(old < 0 ? Type.ADDED : Type.MODIFIED, doc, old, i));
            }
        }
        return changes;
    }
}
