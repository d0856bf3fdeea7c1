// Stand-in for FirebaseInstanceId: this install's messaging token, made once per process.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; the real getToken() returns null until a token is fetched.
     */
    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            token = builder.toString();
        }
        return token;
    }
}
