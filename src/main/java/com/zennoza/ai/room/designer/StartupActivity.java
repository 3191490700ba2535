/*
 * Gate screen that makes sure a Firebase user exists, then either forces a Play Store update or
 * moves on to the main screen. An auth state listener added in onStart and removed in onStop does
 * the work. With no user it signs in anonymously, and the listener then runs again with the new
 * user. With a user it asks for app update info and branches on the answer.
 */
package com.zennoza.ai.room.designer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class StartupActivity extends AppCompatActivity {

    private FirebaseAuth.AuthStateListener mListener;
    private AppUpdateManager mUpdateManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        mUpdateManager = AppUpdateManagerFactory.create(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Firebase calls this listener right after registration and again on every sign-in change,
        // so the anonymous sign-in below leads back into the else branch.
        mAuth.addAuthStateListener(mListener = firebaseAuth -> {
            if (firebaseAuth.getCurrentUser() == null) {
                FirebaseAnalytics.getInstance(this).logEvent("sign_up", null);
                mAuth.signInAnonymously();
            } else {
                mUpdateManager.getAppUpdateInfo()
                        .addOnSuccessListener(this, info -> {
                            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                                // An IMMEDIATE update blocks the app until it is installed, so
                                // MainActivity is opened only when no update is available.
                                mUpdateManager.startUpdateFlow(info, this, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
                            } else {
                                MainActivity.newInstance(this);
                            }
                        })
                        .addOnFailureListener(e -> {
                            // If the update check fails, the error is recorded and the user still
                            // continues to the main screen.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            MainActivity.newInstance(this);
                        });
            }
        });
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart, so a listener is never left attached while the
        // screen is stopped.
        FirebaseAuth.getInstance().removeAuthStateListener(mListener);
        super.onStop();
    }
}
