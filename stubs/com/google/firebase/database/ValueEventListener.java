// Stand-in for the Firebase Realtime Database client, written for this project, working in
// memory. Callbacks arrive on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
