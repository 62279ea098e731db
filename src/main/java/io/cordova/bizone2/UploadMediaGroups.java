/*
 * Takes a media file already saved on the device and publishes it to a group channel. The
 * constructor does all the work. It builds the file path and reads the picture size, rotating and
 * rewriting a portrait gallery picture when asked. For a video it reads the size, duration and
 * rotation instead. It then chains single-value Firebase reads: the sender's profile name, the
 * server time offset and the "firewall" node. After those reads it posts a form request, starts
 * UploadService and stores a Messpriv record. Once that write succeeds it tags the media entry
 * with the channel and queries the channel's subscribers. For non-audio media it opens a video
 * activity, and for audio it sends a push notification through sendPost on a background thread.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadMediaGroups {
    /**
     * File name relative to the media directory; it is joined to the directory to find the file
     * and is also sent in the form request and the service intent.
     */
    String media_file;
    /**
     * Holds the constructor's media_file3 argument; it goes into Messpriv and into the service
     * intent as media_file_name2.
     */
    String media_file4;
    String curruser;
    String currname;
    String pic_title;
    String media_type;
    /**
     * Video length in whole seconds as text, and the video rotation as text; both keep "0" for
     * non-video media and are read later inside the nested callbacks.
     */
    String seconds = "0";
    String ori = "0";

    /**
     * Work is done only if the file exists; otherwise just a log line is written.
     * child_orientation picks the rotation for portrait gallery pictures (0 gives 90 degrees, 1
     * gives 270). activity picks which screen opens at the end, and source "g" turns picture
     * rotation on.
     */
    public UploadMediaGroups(Context context, Integer child_orientation, String ref, String activity, String pic_title, String media_type, String media_file, String media_file3, String curruser, String currname, final String source) {
        this.pic_title=pic_title;
        this.media_type=media_type;
        this.media_file=media_file;
        this.media_file4=media_file3;

        this.curruser=curruser;
        this.currname=currname;

        // The device orientation is coded as "cp" for portrait and "cl" for landscape; the code
        // drives picture rotation and video ori, and it is stored in Messpriv.
        String orientation="cp";
        if(context.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE)
        {
            orientation="cl";
        }
        final File photo;
        // Both branches build the same path: the app-specific Pictures directory on Android Q and
        // later, or a fixed folder under the external storage root on older versions. For example
        // "a.jpg" becomes <Pictures dir>/a.jpg.
        if(this.media_type.equals("vid")){
            final String fpath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fpath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + this.media_file;
            } else {
                fpath = Environment.getExternalStorageDirectory() + "/TiGde/files" + File.separator + this.media_file;
            }
            photo = new File(fpath);
        }else {
            final String fpath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fpath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + this.media_file;
            } else {
                fpath = Environment.getExternalStorageDirectory() + "/TiGde/files" + File.separator + this.media_file;
            }
            photo = new File(fpath);
        }
        // проверяем наличие фото

        if (photo.exists()) {
            // Everything from here to the matching else runs only when the file is present.
            Log.d("НЕТ ФОТО", "есть фото / "+photo);

        // These defaults stay 0 for media types other than "pic" and "vid", such as "aud", so such
        // messages carry zero sizes.
        int width=0, height=0;
        String duration = "0";
        int scaleHeight=0;

        if(this.media_type.equals("pic")){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds false the whole bitmap is decoded, but only outWidth and
            // outHeight are kept. These sizes are read before any rotation below, so a rotated
            // picture keeps its pre-rotation width and height in the message.
            options.inJustDecodeBounds = false;

            final String fpath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fpath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + this.media_file;
            } else {
                fpath = Environment.getExternalStorageDirectory() + "/TiGde/files" + File.separator + this.media_file;
            }

            BitmapFactory.decodeFile(fpath,options);
            width = options.outWidth;
            height = options.outHeight;
            // Rotation happens only for source "g" while the device is in portrait. The single &
            // evaluates both equals calls, which has no side effect here.
            if(source.equals("g") & (orientation.equals("cp"))) {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                Bitmap my_bitmap = BitmapFactory.decodeFile(fpath, options2);
                options2.inJustDecodeBounds = false;

                // A positive postRotate angle turns the image; 90 or 270 degrees swaps its width
                // and height in the new bitmap.
                Matrix matrix = new Matrix();
                Integer rotation = null;
                if(child_orientation.equals(0)) {
                    rotation=90;
                }
                else if(child_orientation.equals(1)){
                    rotation=270;
                }
                matrix.postRotate(rotation);
                // With filtering on, createBitmap returns a rotated copy. The copy is written as a
                // JPEG at quality 100 over the same path, so the original file on disk is
                // replaced. A write error is only logged, and the upload continues with whatever
                // file is on disk.
                Bitmap newbitmap = Bitmap.createBitmap(my_bitmap, 0, 0, my_bitmap.getWidth(), my_bitmap.getHeight(), matrix, true);
                try {
                    File file = new File(fpath);
                    FileOutputStream out = new FileOutputStream(file);
                    newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    newbitmap.recycle();
                } catch (Exception e) {
                    Log.e("file err:","Failed to save/resize image due to: "+e.toString());
                }
            }

        }else if(this.media_type.equals("vid")) {

            final String fpath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fpath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + this.media_file;
            } else {
                fpath = Environment.getExternalStorageDirectory() + "/TiGde/files" + File.separator + this.media_file;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(fpath);
            // Width and height are parsed from the metadata strings. The duration in milliseconds
            // becomes whole seconds by integer division, so 12345 ms gives "12".
            width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long millisecond = Long.parseLong(duration);
            this.seconds = String.valueOf(millisecond/1000);
            ori = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A video reporting no rotation while the device is in landscape is marked "180"; any
            // other reported rotation is kept unchanged.
            if(ori.equals("0")& (orientation.equals("cl"))) {
                ori="180";
            }
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The height is scaled to a fixed width of 250 while keeping the aspect ratio. For a
            // 1920x1080 video, 1080*250/1920 = 140.625, which integer division truncates to 140.
            scaleHeight = (height*250)/width;
        } else {
            scaleHeight = 0;
        }

        Log.i("ctx:",String.valueOf(context));
        // Seconds since the epoch, from the device clock. It is stored in Messpriv, and joined
        // with curruser it forms the firewall key that stops duplicate sends.
        Long tsLong = System.currentTimeMillis() / 1000;
        final String ts = tsLong.toString();


        // The intent opened at the end for non-audio media. FLAG_ACTIVITY_NEW_TASK lets it start
        // from a Context that may not be an Activity.
        final Intent go_mess;
        if(activity.equals("VideoActivityMess")) {
            go_mess = new Intent(context, VideoActivityMess.class);
        } else {
            go_mess = new Intent(context, VideoActivity.class);
        }
        go_mess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        go_mess.putExtra("curruser", this.curruser);
        go_mess.putExtra("currname", this.currname);

        // The signed-in user's profile_name from the users table; its value becomes the sender
        // name in Messpriv and in the form request. getCurrentUser is assumed non-null here and
        // below.
        DatabaseReference read_group_s_name = FirebaseDatabase.getInstance().getReference()
                .child(new Config2().tab_users)
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("profile_name");


        final String mUser = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        // Final copies are needed because the anonymous listeners below can only capture
        // effectively final locals.
        final  int vwidth = width;
        final int vheight = height;
        final int vh = scaleHeight;
        final String orient = orientation;
        final Context ctx = context;
        read_group_s_name.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot3) {

                // The message record is built before the server time is known. The sender name
                // comes from the snapshot above, and the timestamp is the device-clock ts.
                final Messpriv mMess = new Messpriv(media_file4, curruser, currname, FirebaseAuth.getInstance().getCurrentUser().getUid(), mUser, dataSnapshot3.getValue().toString(), "", "n", "n", media_type, pic_title,vh, vheight, vwidth, orient, source, ts);


                // ".info/serverTimeOffset" holds the difference in milliseconds between the server
                // clock and the local clock. Adding it to currentTimeMillis estimates server time;
                // a local 1,000,000 with an offset of -250 gives 999,750. That value is the
                // message key.
                final DatabaseReference wRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
                wRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Integer timeOffset = dataSnapshot.getValue(Integer.class);
                        final Long child_name = System.currentTimeMillis() + timeOffset;
                        final DatabaseReference firewall = FirebaseDatabase.getInstance().getReference().child("firewall");
                        firewall.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The send goes ahead only when firewall has no child named
                                // ts+curruser. Writing that child right away means another call
                                // for the same channel in the same second finds the key and sends
                                // nothing.
                                if(!dataSnapshot.hasChild(ts + curruser)) {

                                    DatabaseReference firewall = FirebaseDatabase.getInstance().getReference().child("firewall");
                                    firewall.child(ts + curruser).setValue(child_name.toString());

                                        Log.d("s_na:", dataSnapshot3.getValue().toString());

                                        Functions functions = new Functions();
                                        try {
                                            // PostMedia gets a form-encoded string. The user,
                                            // channel and sender names pass through URLEncoder;
                                            // the file name, type, seconds, byte length and
                                            // orientation are appended directly. file_length is
                                            // measured now, after any rotation rewrite.
                                            functions.PostMedia(
                                                "activity=group&curruser=" + URLEncoder.encode(curruser, "UTF-8") + "&currname=" + URLEncoder.encode(currname, "UTF-8") + "&sender=" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "&sender_name=" + URLEncoder.encode(dataSnapshot3.getValue().toString(), "UTF-8") + "&child=" + child_name + "&file_name=" + media_file + "&file_type=" + media_type + "&file_time=" + seconds + "&file_length=" + photo.length() + "&file_orient=" + ori);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // The upload service gets the channel, both file names and
                                        // the media type. Its "ts" extra carries the server-time
                                        // message key, not the seconds-based ts.
                                        Intent serviceIntent = new Intent(ctx, UploadService.class);
                                        serviceIntent.putExtra("activity", "group");
                                        serviceIntent.putExtra("curruser", curruser);
                                        serviceIntent.putExtra("currname", currname);

                                        serviceIntent.putExtra("ts", String.valueOf(child_name));

                                        serviceIntent.putExtra("media_file_name", media_file);

                                        serviceIntent.putExtra("media_file_name2", media_file4);
                                        serviceIntent.putExtra("media_type", media_type);
                                        ctx.startService(serviceIntent);

                                        Config2 config2 = new Config2();
                                        // The message is stored under tab_messages with the
                                        // server-time key. Every later step runs only in the
                                        // success listener, and a failed write does nothing.
                                        FirebaseDatabase.getInstance().getReference()
                                                .child(config2.tab_messages)
                                        .child(child_name.toString())
                                                .setValue(mMess)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // For pictures and videos, the media entry keyed by
                                                        // media_file3 in the matching table gets canal_name
                                                        // and canal_user; other types skip both writes.
                                                        if(media_type.equals("pic")) {
                                                            Config2 config2 = new Config2();
                                                            FirebaseDatabase.getInstance().getReference()
                                                                    .child(config2.tab_pictures)
                                                                    .child(media_file3)
                                                                    .child("canal_name")
                                                                    .setValue(currname);
                                                            FirebaseDatabase.getInstance().getReference()
                                                                    .child(config2.tab_pictures)
                                                                    .child(media_file3)
                                                                    .child("canal_user")
                                                                    .setValue(curruser);

                                                        }
                                                        if(media_type.equals("vid")) {
                                                            Config2 config2 = new Config2();
                                                            FirebaseDatabase.getInstance().getReference()
                                                                    .child(config2.tab_videos)
                                                                    .child(media_file3)
                                                                    .child("canal_name")
                                                                    .setValue(currname);
                                                            FirebaseDatabase.getInstance().getReference()
                                                                    .child(config2.tab_videos)
                                                                    .child(media_file3)
                                                                    .child("canal_user")
                                                                    .setValue(curruser);



                                                        }
                                                        // Finds users whose subscribers/<curruser> value is
                                                        // the number 1, that is, the channel's subscribers.
                                                        final Query read_group_names = FirebaseDatabase.getInstance().getReference()
                                                                .child(new Config2().tab_users).orderByChild("subscribers/"+curruser).equalTo(1.0);
                                                        read_group_names.addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {

                                                                ArrayList<String> deviceTokens = new ArrayList<>();
                                                                for(DataSnapshot idSnapshot2: dataSnapshot2.getChildren() ) {

                                                                    String deviceToken;

                                                                    idSnapshot2.getKey();
                                                                    // String.valueOf turns a missing token into the text
                                                                    // "null", so the raw value is checked instead. Each
                                                                    // kept token is wrapped in single quotes, which
                                                                    // sendPost later turns into JSON string quotes.
                                                                    deviceToken = String.valueOf(idSnapshot2.child("device_token").getValue());
                                                                    if(idSnapshot2.child("device_token").getValue()!=null) {

                                                                        deviceTokens.add("'"+ deviceToken +"'");
                                                                    }
                                                                }
                                                                // subscribers with audio notifications switched on
                                                                ArrayList<String> audioDeviceTokens = new ArrayList<>();
                                                                String deviceToken;
                                                                for(DataSnapshot idSnapshot2: dataSnapshot2.getChildren() ) {
                                                                    // The braceless if governs the nested if. A
                                                                    // subscriber is counted only when profile_audionotif
                                                                    // exists and equals "on" and a device_token is
                                                                    // present.
                                                                    if(idSnapshot2.hasChild("profile_audionotif"))

                                                                    if(idSnapshot2.child("profile_audionotif").getValue().toString().equals("on")) {
                                                                        deviceToken = String.valueOf(idSnapshot2.child("device_token").getValue());
                                                                        if (idSnapshot2.child("device_token").getValue() != null) {

                                                                            audioDeviceTokens.add("'" + deviceToken + "'");
                                                                        }
                                                                    }
                                                                }

                                                                // Non-audio media open the chosen activity with the
                                                                // channel extras. Audio instead reads the channel's
                                                                // profile_name and pushes a notification to the
                                                                // audio-enabled tokens, with the sender's display
                                                                // name as title and a fixed prefix plus the channel
                                                                // name as body.
                                                                if(!media_type.equals("aud")) {
                                                                    ctx.startActivity(go_mess);
                                                                }else{
                                                                    Config2 config2 = new Config2();
                                                                    FirebaseDatabase.getInstance().getReference().child(config2.tab_users).child(curruser).child("profile_name").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                            sendPost(audioDeviceTokens, curruser, mUser,"Голосовое сообщение от "+dataSnapshot.getValue().toString());
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                        }
                                                                    });
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                            }
                                                        });

                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {

                                                    }
                                                });
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });




        }else {
            Log.d("НЕТ ФОТО", "нет фото");
        }

    }




    /**
     * Posts one JSON push request to Config2's push_server on a new thread, so the caller is never
     * blocked. The response code and message are only logged, and any exception is printed and
     * dropped.
     */
    public void sendPost(final ArrayList registrationIds, final String curruser, final String currname, final String mMess) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Add Relevant Headers
                    URL url = new URL(new Config2().push_server);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", "key=YOUR_FCM_SERVER_KEY");
                    // Send POST data
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    //Create JSONObject here
                    JSONObject jsonParam = new JSONObject();
                    JSONObject notification = new JSONObject();
                    notification.put("click_action", "MyAction");
                    notification.put("sound", "default");
                    notification.put("icon", "mess");
                    notification.put("title", currname);
                    notification.put("body", mMess);

                    JSONObject data = new JSONObject();
                    data.put("extra", curruser);
                    data.put("extra2", currname);
                    // Android's org.json writes a plain ArrayList as its toString text inside
                    // quotes, for example "registration_ids":"['t1', 't2']".
                    jsonParam.put("registration_ids", registrationIds);

                    jsonParam.put("notification", notification);
                    jsonParam.put("data", data);
                    String s = jsonParam.toString();
                    // These replacements turn that quoted text into a real array. Removing the
                    // quote before [ and after ] and turning single quotes into double quotes
                    // gives "registration_ids":["t1", "t2"].
                    String new_s = s.replace("\"[","[");
                    String new_s2 = new_s.replace("]\"","]");
                    String new_s3 = new_s2.replace("'","\"");



                    // The patched JSON is written as UTF-8 and the writer is closed before the
                    // response is read. getResponseCode then completes the exchange.
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                    writer.write(new_s3);

                    writer.flush();
                    writer.close();

                    // Get Response
                    Log.i("STATUS77",String.valueOf(connection.getResponseCode()));
                    Log.i("MSG77" , connection.getResponseMessage());
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
