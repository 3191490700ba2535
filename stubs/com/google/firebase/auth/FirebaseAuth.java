/* Stand-in for Firebase Auth (a sign-in service): anonymous sign-in only, one per application. */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final Map<Application, FirebaseAuth> INSTANCES = new WeakHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mUser;

    public static synchronized FirebaseAuth getInstance() {
        return INSTANCES.computeIfAbsent(ActivityThread.currentApplication(), app -> new FirebaseAuth());
    }

    public FirebaseUser getCurrentUser() {
        return mUser;
    }

    public String getUid() {
        return mUser == null ? null : mUser.getUid();
    }

    /**
     * Returns nothing in this stub, while Firebase Auth's signInAnonymously returns a Task; here
     * the user is set at once.
     */
    public void signInAnonymously() {
        mUser = new FirebaseUser(UUID.randomUUID().toString());
        new ArrayList<>(mListeners).forEach(this::post);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private void post(AuthStateListener listener) {
        mHandler.post(() -> {
            if (mListeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
