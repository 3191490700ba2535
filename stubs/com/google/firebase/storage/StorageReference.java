/* Stand-in for Firebase Storage's reference: the path of one stored object. */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class StorageReference {

    private final FirebaseStorage mStorage;
    private final String mPath;

    StorageReference(FirebaseStorage storage, String path) {
        mStorage = storage;
        mPath = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(mStorage, mPath.isEmpty() ? path : mPath + "/" + path);
    }

    /** Keeps the URI's bytes here, replacing an earlier upload; fails when they can't be read. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        return Tasks.call(() -> {
            final File file = new File(mStorage.mRoot, mPath);
            file.getParentFile().mkdirs();
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return new UploadTask.TaskSnapshot(new StorageMetadata(this));
        });
    }

    /** A new token each time, as after each upload, so that a cached old photo is not shown. */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.parse(mStorage.mBaseUrl + mPath + "?token=" + UUID.randomUUID()));
    }
}
