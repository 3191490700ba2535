/*
 * Stand-in for the redesign server, which renders redesigns: a PROCESSING one gets its room's photo
 * as its image and SUCCESS a few seconds later, and the room stops generating.
 */
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class RedesignServer implements Runnable {

    private final FirebaseFirestore mFirestore;
    private final Set<String> mQueued = new HashSet<>();

    RedesignServer(FirebaseFirestore firestore) {
        mFirestore = firestore;
    }

    @Override
    public void run() {
        mFirestore.mDocs.forEach((path, data) -> {
            if ("PROCESSING".equals(data.get("status")) && mQueued.add(path)) {
                mFirestore.mHandler.postDelayed(() -> render(path), 3000);
            }
        });
    }

    private void render(String path) {
        final String roomPath = path.substring(0, path.indexOf("/redesigns/"));
        final DocumentReference redesign = new DocumentReference(mFirestore, path);
        mFirestore.batch()
                .update(redesign, "url", mFirestore.mDocs.getOrDefault(roomPath, Collections.emptyMap()).get("photoUrl"))
                .update(redesign, "status", "SUCCESS")
                .update(new DocumentReference(mFirestore, roomPath), "generating", false)
                .commit();
    }
}
