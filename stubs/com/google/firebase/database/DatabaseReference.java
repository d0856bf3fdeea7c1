// Stand-in for Firebase's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String childPath) {
        List<String> childKeys = new ArrayList<>(path);
        childKeys.addAll(Arrays.asList(childPath.split("/")));
        return new DatabaseReference(database, childKeys);
    }

    /** A child with a new key: 8 characters of the time, then 12 random ones, so keys sort by time. */
    public DatabaseReference push() {
        synchronized (lastRandom) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) {
                    lastRandom[i--] = 0;
                }
                lastRandom[Math.max(i, 0)]++;
            } else {
                for (int i = 0; i < 12; i++) {
                    lastRandom[i] = RANDOM.nextInt(64);
                }
            }
            lastPushTime = now;
            char[] key = new char[20];
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            for (int i = 0; i < 12; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
            }
            return child(new String(key));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Writes at once and returns nothing; the real setValue completes later and returns a Task.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    /** Runs the handler on the current value and writes what it returns, then reports on the main looper. */
    public void runTransaction(final Transaction.Handler handler) {
        final boolean committed;
        synchronized (database) {
            MutableData data = new MutableData(database.read(path));
            // Runs the handler once, on the calling thread; Firebase may run it several times, off
            // the main thread, retrying when the server value differs.
            Transaction.Result result = handler.doTransaction(data);
            committed = result.success;
            if (committed) {
                database.write(path, result.data.getValue());
            }
        }
        final DataSnapshot snapshot = new DataSnapshot(path, database.read(path));
        database.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, snapshot);
            }
        });
    }
}
