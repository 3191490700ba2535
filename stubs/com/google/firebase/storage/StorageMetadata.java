/* Stand-in for Firebase Storage's metadata of a stored object. */
package com.google.firebase.storage;

public class StorageMetadata {

    private final StorageReference mReference;

    StorageMetadata(StorageReference reference) {
        mReference = reference;
    }

    public StorageReference getReference() {
        return mReference;
    }
}
