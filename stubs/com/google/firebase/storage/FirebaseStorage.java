// Stand-in for Firebase Storage: objects kept in memory by bucket and path, per FirebaseApp, that is
// per process. The default bucket is the app's google_storage_bucket string.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final Map<String, byte[]> objects = new HashMap<>();
    private final FirebaseApp app;
    private final String bucket;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        bucket = app.getStorageBucket();
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseStorage(FirebaseApp.getInstance());
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, bucket, "");
    }

    /** A reference from a "gs://bucket/path" address. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return new StorageReference(this, rest, "");
        }
        return new StorageReference(this, rest.substring(0, slash), rest.substring(slash + 1));
    }
}
