// Stands in for com.google.firebase.storage.StorageReference of Cloud Storage for Firebase, which
// no registry serves here. Small working replacement: the object at this path is the file of that
// path in the storage folder (see FirebaseStorage); downloads run on a background thread and give
// real play-services Tasks, failing when the file is missing or larger than allowed.
package com.google.firebase.storage;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(root, path.length() == 0 ? child : path.replaceAll("/+$", "") + "/" + child);
    }

    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        final File file = new File(root, path);
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                if (file.length() > maxDownloadSizeBytes) {
                    throw new IndexOutOfBoundsException("the maximum allowed size was exceeded: " + file);
                }
                // In this stub a missing file fails the task with FileNotFoundException; the real
                // class fails it with a StorageException (object not found).
                InputStream in = new FileInputStream(file);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                } finally {
                    in.close();
                }
            }
        });
    }
}
