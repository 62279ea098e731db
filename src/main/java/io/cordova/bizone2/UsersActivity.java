/*
 * A live listener on the whole tab_users node rebuilds the name rows on every change. Each row's
 * click handler is a click instance built with the screen and that user's database key.
 */
package io.cordova.bizone2;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The start screen: the users of tab_users by their profile names. A tap opens that user's
 * channel.
 */
public class UsersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        final LinearLayout users_list = findViewById(R.id.users_list);
        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Removing the old rows first keeps every change from adding duplicates.
                users_list.removeAllViews();
                for (DataSnapshot user : snapshot.getChildren()) {
                    // Users without a profile_name get no row.
                    if (user.hasChild("profile_name")) {
                        TextView name = new TextView(UsersActivity.this);
                        // toString lets a non-text profile_name still be shown.
                        name.setText(user.child("profile_name").getValue().toString());
                        name.setTextSize(18);
                        // These values are raw pixels, not dp, so the spacing shrinks on denser
                        // screens.
                        name.setPadding(24, 24, 24, 24);
                        name.setOnClickListener(new click(UsersActivity.this, user.getKey()));
                        users_list.addView(name);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}
