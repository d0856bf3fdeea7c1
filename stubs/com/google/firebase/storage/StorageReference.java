// Stand-in for Firebase's StorageReference: one object path in a bucket of the in-memory store.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Names one key, the bucket plus the path, in the store's shared in-memory map; unlike Firebase,
 * each task it returns is already complete when returned.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, bucket, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    private String key() {
        return bucket + "/" + path;
    }

    public UploadTask putBytes(byte[] bytes) {
        synchronized (storage.objects) {
            storage.objects.put(key(), bytes.clone());
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (storage.objects) {
            bytes = storage.objects.get(key());
        }
        if (bytes == null) {
            return Tasks.forException(new StorageException("Object does not exist at location."));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new StorageException("The maximum allowed buffer size was exceeded."));
        }
        return Tasks.forResult(bytes.clone());
    }

    public Task<Void> delete() {
        byte[] removed;
        synchronized (storage.objects) {
            removed = storage.objects.remove(key());
        }
        if (removed == null) {
            return Tasks.forException(new StorageException("Object does not exist at location."));
        }
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "gs://" + key();
    }
}
