// Stand-in for the Firebase Realtime Database client, written for this project, working in
// memory. Nothing raises this error here; it exists for the onCancelled signature.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
