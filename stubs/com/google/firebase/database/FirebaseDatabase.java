// Stand-in for Firebase Realtime Database (com.google.firebase.database): one in-memory tree per
// FirebaseApp, that is per process. Writes apply at once; listeners are told of changes on the main
// looper, as on a phone.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final FirebaseApp app;

    final Map<String, Object> root = DataSnapshot.newChildren();
    final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseDatabase(FirebaseApp.getInstance());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return DataSnapshot.copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        // Values that are not numbers, strings, booleans or maps are stored as they are; Firebase
        // maps custom objects to their fields or throws.
        Object converted = DataSnapshot.convert(value);
        if (path.isEmpty()) {
            root.clear();
            if (converted instanceof Map) {
                root.putAll((Map<String, Object>) converted);
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    if (converted == null) {
                        return;
                    }
                    child = DataSnapshot.newChildren();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            String last = path.get(path.size() - 1);
            if (converted == null) {
                node.remove(last);
                // Empty nodes don't exist in Firebase: drop the parents left empty.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            } else {
                node.put(last, converted);
            }
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.check();
        }
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    synchronized void add(Registration registration) {
        registrations.add(registration);
        registration.start();
    }

    synchronized void remove(List<String> path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(registration);
            }
        }
    }

    /** One listener on one path, with the value it last reported. */
    class Registration {
        final List<String> path;
        final Object listener;
        final boolean once;
        Object seen;

        Registration(List<String> path, Object listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }

        void start() {
            seen = read(path);
            final DataSnapshot snapshot = new DataSnapshot(path, seen);
            if (listener instanceof ValueEventListener) {
                if (once) {
                    registrations.remove(this);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((ValueEventListener) listener).onDataChange(snapshot);
                    }
                });
            } else {
                // Passes null as previousChildName for every child; Firebase passes the key of the
                // sibling before it, null only for the first.
                for (final DataSnapshot child : snapshot.getChildren()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (registrations.contains(Registration.this)) {
                                ((ChildEventListener) listener).onChildAdded(child, null);
                            }
                        }
                    });
                }
            }
        }

        void check() {
            Object now = read(path);
            if (now == null ? seen == null : now.equals(seen)) {
                return;
            }
            final DataSnapshot before = new DataSnapshot(path, seen);
            final DataSnapshot after = new DataSnapshot(path, now);
            seen = now;
            if (listener instanceof ValueEventListener) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (registrations.contains(Registration.this)) {
                            ((ValueEventListener) listener).onDataChange(after);
                        }
                    }
                });
                return;
            }
            final ChildEventListener childListener = (ChildEventListener) listener;
            for (final DataSnapshot child : after.getChildren()) {
                final DataSnapshot old = before.child(child.getKey());
                if (!old.exists() || !old.getValue().equals(child.getValue())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!registrations.contains(Registration.this)) {
                                return;
                            }
                            if (old.exists()) {
                                childListener.onChildChanged(child, null);
                            } else {
                                childListener.onChildAdded(child, null);
                            }
                        }
                    });
                }
            }
            for (final DataSnapshot child : before.getChildren()) {
                if (!after.child(child.getKey()).exists()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (registrations.contains(Registration.this)) {
                                childListener.onChildRemoved(child);
                            }
                        }
                    });
                }
            }
        }
    }
}
