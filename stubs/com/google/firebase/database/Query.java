// Stand-in for Firebase's Query: listeners on one path of the in-memory tree, children in key order.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Returns this query unchanged, since children always come in key order; Firebase returns a
     * new Query.
     */
    public Query orderByKey() {
        return this;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.add(database.new Registration(path, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.add(database.new Registration(path, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.add(database.new Registration(path, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.remove(path, listener);
    }
}
