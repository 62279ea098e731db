/*
 * Shows a centred popup for one message stored under the tab_messages table at the key held in
 * child. The user can edit the message text, edit a photo or video title, or mark the message
 * deleted. The constructor only stores its arguments. showPopupWindow then inflates and displays
 * the popup and sets which options are visible from change and media_type. It also wires click
 * listeners that either switch the popup into edit mode or write directly to Firebase.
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

import com.google.firebase.database.FirebaseDatabase;

public class ShowPopUp {

    private String child,mess_text,media_type;
    private Integer change;
    private View view;

    /**
     * change must be non-null, because showPopupWindow compares it with 0 and that unboxes it.
     * media_type must be non-null, because it is compared with equals.
     */
    public ShowPopUp(Integer change, String media_type, View view, String child, String mess_text) {
        this.view = view;
        this.child = child;
        this.mess_text = mess_text;
        this.change = change;
        this.media_type = media_type;
    }


    public void showPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) view.getContext()
                .getSystemService(view.getContext().LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup, null);

        // The last argument true makes the window focusable, which lets edit_mess take keyboard
        // input.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);


        final TextView change_mess = popupView.findViewById(R.id.change_mess);
        final TextView change_title = popupView.findViewById(R.id.change_title);
        Button change_btn = popupView.findViewById(R.id.change_btn);
        LinearLayout lnr_btn = popupView.findViewById(R.id.change_mess_edit2);

        // A change value of 0 hides the option to edit the message text.
        if(change==0){
            change_mess.setVisibility(View.GONE);
        }
        // For the media types "фото" and "видео" with change 0, the text option stays hidden and
        // the title option is shown in its place.
        if((media_type.equals("фото")||media_type.equals("видео"))&&change==0){
            change_mess.setVisibility(View.GONE);
            change_title.setVisibility(View.VISIBLE);
        }

        final TextView delete_mess = popupView.findViewById(R.id.del_mess);
        delete_mess.setText("Удалить "+media_type);
        final LinearLayout change_mess_edit = popupView.findViewById(R.id.change_mess_edit);
        final EditText edit_mess = popupView.findViewById(R.id.edit_mess);
        edit_mess.setText(mess_text);

        change_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Seconds since the epoch, found by integer division of milliseconds. For example,
                // 5999 ms gives "5".
                Long tsLong = System.currentTimeMillis() / 1000;
                String ts = tsLong.toString();
                // matches("") is true only for an empty string, so a save happens only when the
                // field is non-empty and differs from the original text.
                if (!edit_mess.getText().toString().matches("") && !edit_mess.getText().toString().equals(mess_text)) {
                    String text_val = edit_mess.getText().toString();
                    // Photo and video entries keep their editable text in pic_title. All other
                    // entries keep it in mess.
                    if(media_type.equals("фото")||media_type.equals("видео")){
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messages).child(child).child("pic_title").setValue(text_val);
                    }else {
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messages).child(child).child("mess").setValue(text_val);
                    }

                            // Written as a separate setValue after the text write, so the text and
                            // the timestamp update independently.
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messages).child(child).child("mess_changed").setValue(ts);
                            Toast.makeText(view.getContext(),"Изменения приняты!",Toast.LENGTH_SHORT).show();
                }


            }
        });

        // This listener and the change_mess listener do the same thing. Each hides all three
        // options and shows the edit field and its button row.
        change_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_mess.setVisibility(View.GONE);delete_mess.setVisibility(View.GONE);
                change_title.setVisibility(View.GONE);
                change_mess_edit.setVisibility(View.VISIBLE);
                lnr_btn.setVisibility(View.VISIBLE);
            }
        });

        change_mess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_mess.setVisibility(View.GONE);delete_mess.setVisibility(View.GONE);
                change_title.setVisibility(View.GONE);
                change_mess_edit.setVisibility(View.VISIBLE);
                lnr_btn.setVisibility(View.VISIBLE);
            }
        });
        delete_mess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion keeps the node and overwrites mess with media_type. It then sets type
                // to "deleted" in a second, separate write.
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messages).child(child).child("mess").setValue(media_type);
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_messages).child(child).child("type").setValue("deleted");
            }
        });

    }
}
