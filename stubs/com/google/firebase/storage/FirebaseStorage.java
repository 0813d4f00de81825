// Stands in for com.google.firebase.storage.FirebaseStorage of Cloud Storage for Firebase, which no
// registry serves here. Small working replacement: objects are read from a folder on this machine,
// named by the system property firebase.storage.dir; without it, the folder "firebase-storage" in
// the app's files dir (the app context comes from FirebaseApp.initializeApp).
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    /** System property naming the folder that holds the stored objects. */
    private static final String DIR_PROPERTY = "firebase.storage.dir";

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.length() == 0) {
            return new FirebaseStorage(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage"));
        }
        return new FirebaseStorage(new File(dir));
    }

    /**
     * A reference to gs://bucket/path. The bucket names no folder of its own: path is read
     * relative to the storage folder.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null || !fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("Firebase Storage URLs must point to an object in your Storage Bucket: " + fullUrl);
        }
        String rest = fullUrl.substring("gs://".length());
        int slash = rest.indexOf('/');
        return new StorageReference(root, slash < 0 ? "" : rest.substring(slash + 1));
    }
}
