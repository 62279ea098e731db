/*
 * Shows a centred popup for editing or deleting one private chat message between the signed-in
 * user and the user keyed by curruser. Each private message is stored twice under
 * tab_messagesPrivate, once at the signed-in user, then curruser, then messages and child, and
 * once at the same path with the two user ids swapped. Every edit or delete writes the same values
 * to both copies. The constructor only stores its arguments, and showPopupWindow builds the popup
 * and wires the listeners that perform the writes.
 */
package io.cordova.bizone2;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class ShowPopUpMess {


    private String child,mess_text,curruser, media_type;
    private Integer change;
    private View view;

    /**
     * change must be non-null, because it is unboxed when compared with 0. A signed-in Firebase
     * user is needed when the save or delete listeners run, because they call getUid on
     * getCurrentUser.
     */
    public ShowPopUpMess(Integer change,String media_type, String curruser, View view, String child, String mess_text) {
        this.view = view;
        this.child = child;
        this.mess_text = mess_text;
        this.change = change;
        this.media_type = media_type;
        this.curruser = curruser;
    }


    public void showPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) view.getContext()
                .getSystemService(view.getContext().LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup, null);

        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);


        final TextView change_mess = popupView.findViewById(R.id.change_mess);

        Button change_btn = popupView.findViewById(R.id.change_btn);
        LinearLayout lnr_btn = popupView.findViewById(R.id.change_mess_edit2);

        // A change value of 0 hides the edit option and leaves only delete. Unlike ShowPopUp, this
        // popup has no separate title option, so the edited text always goes to mess whatever
        // media_type is.
        if(change==0){
            change_mess.setVisibility(View.GONE);
        }

        final TextView delete_mess = popupView.findViewById(R.id.del_mess);
        delete_mess.setText("Удалить "+media_type);
        final LinearLayout change_mess_edit = popupView.findViewById(R.id.change_mess_edit);
        final EditText edit_mess = popupView.findViewById(R.id.edit_mess);
        edit_mess.setText(mess_text);

        change_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Seconds since the epoch as a string. For example, 12345 ms gives "12".
                Long tsLong = System.currentTimeMillis() / 1000;
                String ts = tsLong.toString();
                // Saves only when the text is non-empty and differs from mess_text. matches("") is
                // true only for the empty string.
                if (!edit_mess.getText().toString().matches("") && !edit_mess.getText().toString().equals(mess_text)) {
                    String text_val = edit_mess.getText().toString();

                    // The first write goes to the signed-in user's copy and the second to
                    // curruser's copy. The two mess_changed writes after them follow the opposite
                    // order. All four are independent setValue calls.
                    FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messagesPrivate).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(curruser).child("messages").child(child).child("mess").setValue(text_val);
                    FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messagesPrivate).child(curruser).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("messages").child(child).child("mess").setValue(text_val);
                    FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messagesPrivate).child(curruser).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("messages").child(child).child("mess_changed").setValue(ts);
                    FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messagesPrivate).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(curruser).child("messages").child(child).child("mess_changed").setValue(ts);
                    Toast.makeText(view.getContext(),"Изменения приняты!",Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Switches the popup into edit mode by hiding both options and showing the edit field and
        // its button row.
        change_mess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_mess.setVisibility(View.GONE);delete_mess.setVisibility(View.GONE);
                change_mess_edit.setVisibility(View.VISIBLE);
                lnr_btn.setVisibility(View.VISIBLE);
            }
        });
        delete_mess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion keeps both copies of the node. It overwrites mess with media_type and
                // sets type to "deleted" in each copy, using four separate writes.
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messagesPrivate).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(curruser).child("messages").child(child).child("mess").setValue(media_type);
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messagesPrivate).child(curruser).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("messages").child(child).child("mess").setValue(media_type);
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messagesPrivate).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(curruser).child("messages").child(child).child("type").setValue("deleted");
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messagesPrivate).child(curruser).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("messages").child(child).child("type").setValue("deleted");
            }
        });

    }
}
