/* Stand-in for Cloud Firestore's document reference: a path in the in-memory database. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.Objects;

public class DocumentReference {

    final FirebaseFirestore mFirestore;
    final String mPath;

    DocumentReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    public String getId() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(mFirestore, mPath + "/" + path);
    }

    public Task<Void> update(String field, Object value) {
        return mFirestore.batch().update(this, field, value).commit();
    }

    public Task<Void> delete() {
        return mFirestore.batch().delete(this).commit();
    }

    /**
     * Every event this stub delivers has a null error, unlike Firestore, which can pass the
     * listener an error such as a denied permission.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return mFirestore.listen(new Runnable() {
            private Object mLast = this; // not yet fired

            @Override
            public void run() {
                final Map<String, Object> data = mFirestore.mDocs.get(mPath);
                if (!Objects.equals(data, mLast)) {
                    mLast = data;
                    listener.onEvent(new DocumentSnapshot(getId(), data), null);
                }
            }
        });
    }
}
