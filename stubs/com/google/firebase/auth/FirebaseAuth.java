// Stand-in for Firebase Auth: holds the signed-in user. Sign-in itself is not rebuilt: the host's
// part (a test or the start) sets the user; the app only reads it, signs out or deletes it.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** For the host's part only: the user that a finished sign-in flow leaves behind. */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }
}
