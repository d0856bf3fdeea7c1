// Stand-in for Firebase Cloud Messaging: keeps the set of topics this device is subscribed to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Takes any name; Firebase rejects invalid ones.
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** For the host's part: the topics the server would send this device. */
    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new TreeSet<>(topics));
    }
}
