// Stand-in for the Firebase Realtime Database client, written for this project, working in
// memory. A query is a location plus an optional orderByChild(...).equalTo(...) filter.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase db;
    final String path;
    final String orderBy;
    final Object equal;

    Query(FirebaseDatabase db, String path, String orderBy, Object equal) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path, equal);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    public Query equalTo(double value) {
        return new Query(db, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.once(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }
}
