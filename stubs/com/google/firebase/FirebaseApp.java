// Stand-in for FirebaseApp: holds the app's context, given by FirebaseInitProvider when the app's
// process starts, and the google_storage_bucket string of its resources. The database and storage
// of a process belong to its FirebaseApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // A new app each call; Firebase keeps the first.
        instance = new FirebaseApp(context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public String getStorageBucket() {
        int id = context.getResources().getIdentifier("google_storage_bucket", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
