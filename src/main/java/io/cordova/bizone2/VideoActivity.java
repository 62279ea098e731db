/*
 * onCreate sets curruser and currname, then calls the hooks tab, makeAdapter and messages, while
 * send later calls store. A subclass changes which table, adapter, query and write paths are used
 * by overriding these hooks, and can rely on curruser, currname and mPostReference being set
 * before makeAdapter and messages run. The list field is shared between the live listener, which
 * refills it, and the adapter, which shows it.
 */
package io.cordova.bizone2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * A channel: the posts of tab_messages whose page_for_comment is the channel (curruser), a box
 * to post text, and buttons to post a picture or a video and to write to the channel's owner.
 * VideoActivityMess shows a private chat the same way.
 */
public class VideoActivity extends AppCompatActivity {
    protected RecyclerView numbersList;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected DatabaseReference mPostReference;
    protected FirebaseAuth mAuth;
    protected String curruser;
    protected String currname;
    protected LinearLayout chat_input;
    protected EditText VideoText;
    protected ArrayList<Profile> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // "extra" and "extra2" are the names used in a push notice's data, as built by Comments; a
        // screen opened from inside the app gets "curruser" and "currname" instead.
        if (getIntent().getExtras().containsKey("extra")) {
            curruser = getIntent().getExtras().getString("extra");
            currname = getIntent().getExtras().getString("extra2");
        } else {
            curruser = getIntent().getExtras().getString("curruser");
            currname = getIntent().getExtras().getString("currname");
        }
        mAuth = FirebaseAuth.getInstance();
        // The reference to the whole table; messages filters it and store writes under it.
        mPostReference = FirebaseDatabase.getInstance().getReference().child(tab());

        numbersList = findViewById(R.id.numbersList);
        numbersList.setLayoutManager(new LinearLayoutManager(this));
        adapter = makeAdapter();
        numbersList.setAdapter(adapter);
        messages().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                list.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Profile profile = child.getValue(Profile.class);
                    // The database key is not among the stored fields, so it is set on each
                    // Profile explicitly.
                    profile.setKey(child.getKey());
                    list.add(profile);
                }
                adapter.notifyDataSetChanged();
                // Jumps to the newest message after each refill.
                numbersList.scrollToPosition(list.size() - 1);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        chat_input = findViewById(R.id.chat_input);
        VideoText = findViewById(R.id.VideoText);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.load_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaLoad(MediaLoadPictureActivity.class);
            }
        });
        findViewById(R.id.load_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaLoad(MediaLoadVideoActivity.class);
            }
        });
        findViewById(R.id.open_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), VideoActivityMess.class);
                // Passes the channel's owner as the chat partner.
                intent.putExtra("curruser", curruser);
                intent.putExtra("currname", currname);
                startActivity(intent);
            }
        });
    }

    protected String tab() {
        return new Config2().tab_messages;
    }

    protected RecyclerView.Adapter<RecyclerView.ViewHolder> makeAdapter() {
        return new numbersAdapter(this, list, tab(), curruser, currname);
    }

    protected Query messages() {
        // Keeps only the posts for this channel. Ties are ordered by key, and the keys written by
        // send are millisecond times of equal length, so posts come out in the order they were
        // sent.
        return mPostReference.orderByChild("page_for_comment").equalTo(curruser);
    }

    /**
     * Stores a message under its key; the chat stores it in both participants' copies.
     */
    protected void store(String key, Messpriv message) {
        // A subclass overrides this to write somewhere else; here the message is stored directly
        // under the table.
        mPostReference.child(key).setValue(message);
    }

    /**
     * Stores the typed text as the signed-in user's "txt" message under a new time key. An empty
     * box sends nothing.
     */
    private void send() {
        final String text = VideoText.getText().toString();
        // Only a fully empty box is ignored; text made only of spaces is still sent.
        if (text.matches("")) {
            return;
        }
        VideoText.setText("");
        final String uid = mAuth.getCurrentUser().getUid();
        final String mUser = mAuth.getCurrentUser().getDisplayName();
        // Reads the stored profile_name once, falling back to the account's display name when
        // there is none.
        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(uid).child("profile_name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String profile_name = snapshot.exists() ? snapshot.getValue().toString() : mUser;
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                // Two clocks are used: the key is in milliseconds and currtime in seconds.
                // Example: at 1234567890123 ms, the key is "1234567890123" and currtime is
                // "1234567890".
                store(String.valueOf(System.currentTimeMillis()), new Messpriv("", curruser, currname, uid, mUser, profile_name, text, "n", "n", "txt", "", 0, 0, 0, "", "", ts));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void openMediaLoad(Class<?> screen) {
        Intent intent = new Intent(getApplicationContext(), screen);
        intent.putExtra("curruser", curruser);
        intent.putExtra("currname", currname);
        // Tells the media screen which screen opened it (this class's simple name, or a
        // subclass's) and which table to post into.
        intent.putExtra("curractivity", getClass().getSimpleName());
        intent.putExtra("currtab", tab());
        startActivity(intent);
    }
}
