// Stand-in for the Firebase Realtime Database client, written for this project, working in
// memory. Writes complete at once; their tasks are already successful when returned.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.normalize(this.path + "/" + path));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        db.write(path, value);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
