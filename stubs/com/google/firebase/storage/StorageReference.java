// Stand-in for StorageReference of firebase-storage, which the registries here do not serve.
// Written from the app's calls: a path to one object, kept as a file under FirebaseStorage.root().
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;

public class StorageReference {

    // Segments joined by single slashes, without a leading or trailing slash; "" is the root.
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** pathString may hold several segments; empty segments (as in "a//b") are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (childPath.length() > 0) {
                    childPath.append('/');
                }
                childPath.append(segment);
            }
        }
        return new StorageReference(childPath.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file(), bytes, null);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(file(), null, uri);
    }

    /** A file:// Uri of the stored object; fails if nothing has been uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FirebaseException("No object stored at " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }
}
