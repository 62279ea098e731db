/*
 * The constructor wires everything together: one list is shared by a live database listener, which
 * refills it, and the adapter, which shows it. Sending is a chain of three asynchronous steps:
 * read the current comments to choose the next key, write the new comment, then look up the
 * subscribers and post a push to their tokens on a background thread. The JSON data payload is
 * built once, before any listener is registered, and the same object is reused for every push sent
 * from this block.
 */
package io.cordova.bizone2;

import android.app.Activity;
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fills the hosting screen's comments block (R.id.comments) with the comments stored under
 * tab/link/comments and a box to add one. A new comment's key is 1000 above the last one, which
 * leaves commentsAdapter room to put replies in between. A new comment is also sent as a push
 * notice to the channel's subscribers (users whose subscribers/chanal_id is 1) that have a
 * device_token: its click action opens the hosting screen, and its data carry the extras that the
 * screen reads back ("extra"/"extra2" for curruser/currname).
 */
public class Comments {

    public Comments(final Activity activity, final String link, String tab, String curruser, String currname, String d_o, String chanal_name, String chanal_id, String video_id, Integer vheight, Integer vwidth, String mess, String descr, String click_action) {
        ViewGroup block = activity.findViewById(R.id.comments);
        // With attachToRoot true, inflate returns block itself, so the later findViewById calls
        // search the whole comments block, including the layout just inflated.
        View view = LayoutInflater.from(activity).inflate(R.layout.comments_block, block, true);

        final ArrayList<Profile_comments> list = new ArrayList<>();
        final commentsAdapter adapter = new commentsAdapter(activity, list, link, tab);
        RecyclerView comments_list = view.findViewById(R.id.comments_list);
        comments_list.setLayoutManager(new LinearLayoutManager(activity));
        comments_list.setAdapter(adapter);

        final JSONObject data = new JSONObject();
        try {
            // vheight and vwidth go through String.valueOf(Object), so a null Integer is stored as
            // the text "null" instead of throwing.
            data.put("extra", curruser).put("extra2", currname).put("media_file_name", link).put("d_o", d_o)
                    .put("chanal_name", chanal_name).put("chanal_id", chanal_id).put("video_id", video_id)
                    .put("vheight", String.valueOf(vheight)).put("vwidth", String.valueOf(vwidth))
                    .put("mess", mess).put("descr", descr).put("activity", "group");
        } catch (JSONException e) {
            // The keys are all literals and no values are non-finite numbers, so put has nothing
            // to reject here; the exception is only rethrown unchecked to satisfy the compiler.
            throw new RuntimeException(e);
        }

        final DatabaseReference comments = FirebaseDatabase.getInstance().getReference().child(tab).child(link).child("comments");
        // Fires once with the current comments and again on every change under tab/link/comments,
        // including the writes made by the send button below.
        comments.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clearing first makes the list mirror the snapshot instead of accumulating old
                // rows on each change.
                list.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Profile_comments comment = child.getValue(Profile_comments.class);
                    // The database key is not among the stored fields, so it is copied in
                    // explicitly for the adapter, which shares this list.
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
                // matches("") is true only for the empty string, so text made only of spaces is
                // still sent.
                if (text.matches("")) {
                    return;
                }
                comment_input.setText("");
                comments.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Children arrive in key order, and Firebase sorts keys that parse as
                        // 32-bit integers numerically, so last ends as the highest key. Example:
                        // keys 1000, 2000 and 2500 give a new key of 3500; no comments gives 0 and
                        // then 1000. A key that is not an integer makes parseInt throw.
                        int last = 0;
                        for (DataSnapshot child : snapshot.getChildren()) {
                            last = Integer.parseInt(child.getKey());
                        }
                        // Unix seconds as text, the form Functions.getDatatime turns into an age
                        // such as "5 мин. назад".
                        String ts = String.valueOf(System.currentTimeMillis() / 1000);
                        Messpriv comment = new Messpriv("", link, chanal_name, FirebaseAuth.getInstance().getCurrentUser().getUid(), FirebaseAuth.getInstance().getCurrentUser().getDisplayName(), "", text, "n", "n", "txt", "", 0, 0, 0, "", "", ts);
                        comments.child(String.valueOf(last + 1000)).setValue(comment);
                        // Selects users whose subscribers/<chanal_id> holds the number 1; a flag
                        // stored as the string "1" or as true does not match equalTo(1.0).
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).orderByChild("subscribers/" + chanal_id).equalTo(1.0)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot users) {
                                        JSONArray tokens = new JSONArray();
                                        for (DataSnapshot user : users.getChildren()) {
                                            // Users without a device_token are skipped; the stored
                                            // value is turned into text whatever its type.
                                            if (user.child("device_token").getValue() != null) {
                                                tokens.put(String.valueOf(user.child("device_token").getValue()));
                                            }
                                        }
                                        // When no subscriber has a token, no request is made at
                                        // all.
                                        if (tokens.length() > 0) {
                                            sendPush(tokens, FirebaseAuth.getInstance().getCurrentUser().getDisplayName(), text, click_action, data);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }
        });
    }

    /** Posts one notice, shaped as UploadMediaGroups.sendPost shapes its own, to the push service. */
    private static void sendPush(final JSONArray tokens, final String title, final String body, final String click_action, final JSONObject data) {
        // Network I/O cannot run on the main thread, so the post runs on its own thread and its
        // outcome is only logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject notification = new JSONObject().put("click_action", click_action).put("sound", "default")
                            .put("icon", "mess").put("title", title).put("body", body);
                    // Body in the FCM legacy HTTP form: registration_ids lists the targets,
                    // notification is shown by the system, and data carries the extras the opened
                    // screen reads back.
                    JSONObject json = new JSONObject().put("registration_ids", tokens).put("notification", notification).put("data", data);
                    HttpURLConnection connection = (HttpURLConnection) new URL(new Config2().push_server).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", "key=YOUR_FCM_SERVER_KEY");
                    connection.setDoOutput(true);
                    // The text is written as UTF-8 to match the charset the body is encoded in,
                    // since comments may contain Cyrillic.
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    writer.write(json.toString());
                    writer.close();
                    // getResponseCode completes the request and waits for the answer; the status
                    // is logged and otherwise ignored, and any exception is only printed.
                    Log.i("STATUS77", String.valueOf(connection.getResponseCode()));
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
