// Stand-in for UploadTask of firebase-storage, which the registries here do not serve. Written
// from the app's calls: on the main looper it copies the bytes (or the Uri's content) into the
// object's file in 64 KiB steps, reports progress after each step, then completes.
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final int STEP = 64 * 1024;

    // Started from a posted message, so the listeners chained onto the new task are in place first.
    UploadTask(final File file, final byte[] bytes, final Uri uri) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                upload(file, bytes, uri);
            }
        });
    }

    // An empty upload writes an empty file and reports no progress, as no bytes move.
    private void upload(File file, byte[] bytes, Uri uri) {
        try {
            byte[] data = bytes != null ? bytes : read(uri);
            File folder = file.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                int done = 0;
                while (done < data.length) {
                    int n = Math.min(STEP, data.length - done);
                    out.write(data, done, n);
                    done += n;
                    reportProgress(new TaskSnapshot(done, data.length));
                }
            }
            source.setResult(new TaskSnapshot(data.length, data.length));
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        }
    }

    private static byte[] read(Uri uri) throws IOException {
        try (InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : FirebaseStorage.application().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[STEP];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
