/*
 * Stand-in for Cloud Firestore: an in-memory document database for the process. Writes, listeners
 * and task results run posted on the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mListeners = new ArrayList<>();
    Map<String, Map<String, Object>> mDocs = new TreeMap<>();

    private FirebaseFirestore() {
        // Firestore has no such hook: here RedesignServer runs as a listener after every commit.
        listen(new RedesignServer(this));
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    ListenerRegistration listen(Runnable listener) {
        mListeners.add(listener);
        post(listener);
        return () -> mListeners.remove(listener);
    }

    private void post(Runnable listener) {
        mHandler.post(() -> {
            if (mListeners.contains(listener)) {
                listener.run();
            }
        });
    }

    /** Applies all the writes, or none when one fails. */
    Task<Void> commit(List<Predicate<Map<String, Map<String, Object>>>> writes) {
        return Tasks.call(() -> {
            final Map<String, Map<String, Object>> docs = new TreeMap<>(mDocs);
            for (Predicate<Map<String, Map<String, Object>>> write : writes) {
                if (!write.test(docs)) {
                    throw new FirebaseFirestoreException("NOT_FOUND");
                }
            }
            mDocs = docs;
            new ArrayList<>(mListeners).forEach(this::post);
            return null;
        });
    }
}
