// Stand-in for the Firebase Auth client, written for this project, working in memory. The
// signed-in user comes from -Dbizone2.uid and -Dbizone2.name; sign-in itself is not rebuilt.
package com.google.firebase.auth;

public class FirebaseAuth {

    private final FirebaseUser user;

    private FirebaseAuth(FirebaseUser user) {
        this.user = user;
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(new FirebaseUser(
                System.getProperty("bizone2.uid", "user1"),
                System.getProperty("bizone2.name", "User One")));
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }
}
