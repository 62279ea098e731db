package io.cordova.bizone2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Fills the hosting screen's comments block (R.id.comments) with the comments stored under
 * tab/link/comments and a box to add one. A new comment's key is 1000 above the last one, which
 * leaves commentsAdapter room to put replies in between. The click action names the hosting
 * screen for a push notice; no push service is reachable from here, so none is sent.
 */
public class Comments {

    public Comments(final Activity activity, final String link, String tab, String curruser, String currname, String d_o, String chanal_name, String chanal_id, String video_id, Integer vheight, Integer vwidth, String mess, String descr, String click_action) {
        ViewGroup block = activity.findViewById(R.id.comments);
        View view = LayoutInflater.from(activity).inflate(R.layout.comments_block, block, true);

        final ArrayList<Profile_comments> list = new ArrayList<>();
        final commentsAdapter adapter = new commentsAdapter(activity, list, link, tab);
        RecyclerView comments_list = view.findViewById(R.id.comments_list);
        comments_list.setLayoutManager(new LinearLayoutManager(activity));
        comments_list.setAdapter(adapter);

        final DatabaseReference comments = FirebaseDatabase.getInstance().getReference().child(tab).child(link).child("comments");
        comments.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                list.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Profile_comments comment = child.getValue(Profile_comments.class);
                    comment.setKey(child.getKey());
                    list.add(comment);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        final EditText comment_input = view.findViewById(R.id.comment_input);
        Button comment_send = view.findViewById(R.id.comment_send);
        comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = comment_input.getText().toString();
                if (text.matches("")) {
                    return;
                }
                comment_input.setText("");
                comments.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        int last = 0;
                        for (DataSnapshot child : snapshot.getChildren()) {
                            last = Integer.parseInt(child.getKey());
                        }
                        String ts = String.valueOf(System.currentTimeMillis() / 1000);
                        Messpriv comment = new Messpriv("", link, chanal_name, FirebaseAuth.getInstance().getCurrentUser().getUid(), FirebaseAuth.getInstance().getCurrentUser().getDisplayName(), "", text, "n", "n", "txt", "", 0, 0, 0, "", "", ts);
                        comments.child(String.valueOf(last + 1000)).setValue(comment);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }
        });
    }
}
