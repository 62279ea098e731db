/*
 * Turns the channel screen into a private chat. It swaps in the private-messages table and a chat
 * adapter, reads the signed-in user's copy of the conversation, and stores each message into both
 * users' copies.
 */
package io.cordova.bizone2;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.Query;

/**
 * The private chat with curruser. Each message is stored twice, under
 * tab_messagesPrivate/<own uid>/<curruser>/messages and tab_messagesPrivate/<curruser>/<own
 * uid>/messages, with one key; this screen shows the first copy.
 */
public class VideoActivityMess extends VideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the open-chat button, since this activity is already the chat.
        findViewById(R.id.open_chat).setVisibility(View.GONE);
    }

    @Override
    protected String tab() {
        return new Config2().tab_messagesPrivate;
    }

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> makeAdapter() {
        return new numbersAdapterMess(this, list, tab());
    }

    @Override
    protected Query messages() {
        return mPostReference.child(mAuth.getCurrentUser().getUid()).child(curruser).child("messages");
    }

    @Override
    protected void store(String key, Messpriv message) {
        // Both writes use the same key, so the two copies of a message stay paired under matching
        // paths.
        mPostReference.child(curruser).child(mAuth.getCurrentUser().getUid()).child("messages").child(key).setValue(message);
        mPostReference.child(mAuth.getCurrentUser().getUid()).child(curruser).child("messages").child(key).setValue(message);
    }
}
