/* Stand-in for Firebase Storage's upload task, whose snapshot gives the stored object's metadata. */
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {

        private final StorageMetadata mMetadata;

        TaskSnapshot(StorageMetadata metadata) {
            mMetadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return mMetadata;
        }
    }
}
