/*
 * Turns an opened link into a profile visit: the first path segment is taken as a profile name,
 * the users table is queried once for that exact profile_name, and the signed-in user is written
 * in as a subscriber of the match before the video screen opens for it. A link without a name, a
 * missing signed-in user, no match or a failed read leads to the users list instead, and this
 * activity finishes on every path.
 */
package io.cordova.bizone2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // The profile name is the first segment of the opened link's path. A link without one, or
        // no signed-in user to subscribe, opens the list of users.
        Uri data = getIntent().getData();
        String path = data == null || data.getPath() == null ? "" : data.getPath();
        // For "/alice/x" the split gives "", "alice", "x", so index 1 holds "alice"; an empty path
        // splits to a single empty string and fails the length check.
        String [] pathuser = path.split("/");
        if (pathuser.length < 2 || FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(getApplication(), UsersActivity.class));
            finish();
            return;
        }
        String  new_user= pathuser[1];

        Query query = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).orderByChild("profile_name").equalTo(new_user);
        // Reads the result once; no listener stays attached after the callback.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot snapshot) {
                if(snapshot.getChildrenCount()>0) {
                    String sovpad = snapshot.getValue().toString();
                    Log.d("sovpad:",sovpad);
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // Marks the current user's uid with value 1 under the matched user's
                        // subscribers node.
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(dataSnapshot.getKey()).child("subscribers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(1);

                        Intent chatIntent = new Intent(getApplication(), VideoActivity.class);
                        // The video screen gets the matched user's database key and profile name.
                        chatIntent.putExtra("curruser", dataSnapshot.getKey());
                        Profile profile = dataSnapshot.getValue(Profile.class);
                        chatIntent.putExtra("currname", profile.getProfile_name());
                        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(chatIntent);
                        finish();
                    }
                } else {
                    Intent chatIntent = new Intent(getApplication(), UsersActivity.class);
                    startActivity(chatIntent);
                    finish();
                }
            }


            @Override
            public void onCancelled( DatabaseError error) {
                startActivity(new Intent(getApplication(), UsersActivity.class));
                finish();
            }
        });
    }
}
