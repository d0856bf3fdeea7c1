// Stand-in for Firebase's Transaction.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot);
    }

    public static class Result {
        final boolean success;
        final MutableData data;

        Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }

    /**
     * No abort() here; Firebase's Transaction also offers one.
     */
    public static Result success(MutableData data) {
        return new Result(true, data);
    }
}
