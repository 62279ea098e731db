/*
 * Sends one picture or video to another user as a chat message, and does all of its work inside
 * the constructor. It finds the file in a storage folder chosen by API level and reads its size.
 * For a picture it may first rotate the file and save over it, and for a video it reads the size
 * from the metadata. Then it chains single Firebase reads: the sender's profile name, the server
 * time offset, and the firewallMess key set. If the key ts+curruser is new, it records that key,
 * posts the file details, starts UploadService and writes the same Messpriv message under both
 * users' conversation paths. When the second write succeeds, it may open the video screen.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UploadMedia {


    /**
     * These are copies of the constructor arguments, and nothing in this class changes them after
     * the constructor sets them.
     */
    String media_type, media_file, media_file4;
    String pic_title, curruser, currname;
    /**
     * Sent as file_orient in the posted form, and nothing here assigns it any value other than
     * this one.
     */
    String ori = "0";


    /**
     * Needs a signed-in Firebase user, because getCurrentUser() is called without a null check.
     * For a rotation, ornt picks the angle, and a pic value of "g" marks a gallery image.
     */
    public UploadMedia(Context ctx, Integer ornt, String tab, String activity, String photo_info, String media_type, String media_file, String media_file4, String curruser, String currname, String pic) {

        pic_title = photo_info;
        this.media_type = media_type;
        this.media_file = media_file;
        this.media_file4 = media_file4;
        this.curruser = curruser;
        this.currname = currname;

        String orientation;

        // The code comes from the device's current configuration, not from the image. It is stored
        // in the message and also decides whether a rotation happens.
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "cl";
        } else {
            orientation = "cp";
        }

        String def;

        // On API 29 and up the app's own pictures folder is used, and below that a fixed subfolder
        // of shared external storage; the file must already be in that folder.
        if(Build.VERSION.SDK_INT >= 29){
            def = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        } else {
            def = Environment
                    .getExternalStorageDirectory()
                    + "/TiGde/files";
        }

        File photo;
        // Both branches build the same path, so the media type has no effect on where the file is
        // looked for.
        if (this.media_type.equals("vid")) {
            photo = new File(def + File.separator + media_file);
        } else {
            photo = new File(def + File.separator + media_file);
        }

        // If the file is missing, nothing more happens: no upload, no message and no navigation.
        if (photo.exists()) {

            // For a media type other than "pic" or "vid", such as "aud", all three values stay 0
            // and those zeros are written into the message.
            int wid = 0;
            int heigh = 0;
            int resized_height = 0;

            if (media_type.equals("pic")) {
                BitmapFactory.Options dimensions = new BitmapFactory.Options();
                dimensions.inJustDecodeBounds = false;
                // This call fills outWidth and outHeight, and the returned bitmap is not kept. The
                // size is read before any rotation below, so a rotated picture keeps its
                // pre-rotation width and height in the message.
                BitmapFactory.decodeFile(photo.getPath(), dimensions);
                wid = dimensions.outWidth;
                heigh = dimensions.outHeight;

                if (pic.equals("g")) {
                    if (orientation.equals("cp") & pic.equals("g")) {
                        // gallery image taken in portrait: rotate it and overwrite the file
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bmp = BitmapFactory.decodeFile(def + "/" + media_file, opts);

                        opts.inJustDecodeBounds = false;

                        Matrix matrix = new Matrix();
                        Integer ln = null;

                        // ornt 0 turns the image 90 degrees and ornt 1 turns it 270 degrees.
                        if (ornt.equals(0)) {
                            ln = 90;
                        } else if (ornt.equals(1)) {
                            ln = 270;
                        }


                        matrix.postRotate(ln);

                        // A quarter turn swaps the sides, so a 4000x3000 bitmap becomes 3000x4000;
                        // the true argument turns on filtering while it is resampled.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                        try {
                            // The original file is overwritten as a JPEG at quality 100. The later
                            // upload of media_file therefore sends the rotated image, and
                            // photo.length() reports the new size.
                            File file = new File(def, media_file);
                            FileOutputStream out = new FileOutputStream(file);
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            rotatedBitmap.recycle();
                        } catch (Exception e) {
                            // If the save fails, the error is only logged and the flow goes on
                            // with the file as it was.
                            Log.e("file err:", "Failed to save/resize image due to: " + e.toString());
                        }


                    }
                }
            } else if (media_type.equals("vid")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(def + "/" + media_file);
                // The metadata gives the size as strings, and these lines parse them into ints.
                wid = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                heigh = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // height scaled to a width of 250
                resized_height = heigh * 250 / wid;
            }

            String sete;
            Log.i("ctx:", String.valueOf(ctx));
            // The caller's activity name picks where to go later: "VideoActivityMess" opens
            // VideoActivityMess, and any other value opens VideoActivity.
            if (activity.equals("VideoActivityMess")) {
                sete = "mess";
            } else {
                sete = "medias";
            }
            Intent goMess;
            if (sete.equals("mess")) {
                goMess = new Intent(ctx, VideoActivityMess.class);
            } else {
                goMess = new Intent(ctx, VideoActivity.class);
            }
            // This flag is needed to start an activity from a Context that is not an Activity.
            goMess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goMess.putExtra("curruser", this.curruser);
            goMess.putExtra("currname", this.currname);

            // This is device time in whole seconds. Joined with curruser it forms the dedupe key,
            // for example "123" and "u1" give "123u1", so a second upload to the same user within
            // the same second is skipped.
            String ts = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
            // mUser is the auth display name, which is separate from the profile_name read next;
            // both go into the message.
            String mUser = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();

            // These copies are effectively final, so the anonymous listeners can capture them; wid
            // and heigh are reassigned above and could not be captured directly.
            int vh = resized_height;
            int vheight = heigh;
            int vwidth = wid;

            DatabaseReference dbuser = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("profile_name");
            dbuser.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Needs profile_name to exist, because getValue() is dereferenced.
                    Messpriv messPriv = new Messpriv(media_file4, curruser, currname, FirebaseAuth.getInstance().getCurrentUser().getUid(), mUser, dataSnapshot.getValue().toString(), "", "n", "n", media_type, pic_title, vh, vheight, vwidth, orientation, pic, ts);

                    FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            Integer offset = snapshot.getValue(Integer.class);
                            // The offset is in milliseconds between the server and device clocks.
                            // With a local time of 1000 and an offset of -250, child_name is 750.
                            // This value is the message key on both paths and the value stored in
                            // firewallMess.
                            Long child_name = System.currentTimeMillis() + offset;
                            // This read and the offset read are each taken once, so nothing stays
                            // registered after the upload. The hasChild check stops a repeated send.
                            FirebaseDatabase.getInstance().getReference().child("firewallMess").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                    // only send once per upload key
                                    if (!snapshot2.hasChild(ts + curruser)) {
                                        Log.d("OK:", ts + curruser + ", ");
                                        // The key is written before sending so that a later
                                        // upload with the same key skips.
                                        FirebaseDatabase.getInstance().getReference().child("firewallMess").child(ts + curruser).setValue(child_name.toString());

                                        try {
                                            // A form-style query string. curruser, currname and
                                            // the sender name are URL-encoded, while file_name is
                                            // not; file_time is fixed at 0.
                                            new Functions().PostMedia("activity=mess&curruser=" + URLEncoder.encode(curruser, "UTF-8") + "&currname=" + URLEncoder.encode(currname, "UTF-8") + "&sender=" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "&sender_name=" + URLEncoder.encode(dataSnapshot.getValue().toString(), "UTF-8") + "&child=" + child_name + "&file_name=" + media_file + "&file_type=" + media_type + "&file_time=" + 0 + "&file_length=" + photo.length() + "&file_orient=" + ori);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                        Intent mIntent2 = new Intent(ctx, UploadService.class);
                                        mIntent2.putExtra("activity", "mess");
                                        mIntent2.putExtra("curruser", curruser);
                                        mIntent2.putExtra("currname", currname);
                                        // The "ts" extra carries child_name, the millisecond
                                        // message key, not the seconds-based ts above.
                                        mIntent2.putExtra("ts", String.valueOf(child_name));
                                        mIntent2.putExtra("media_file_name", media_file);
                                        mIntent2.putExtra("media_file_name2", media_file4);
                                        mIntent2.putExtra("media_type", media_type);
                                        ctx.startService(mIntent2);


                                        // The same message is written under both users, once for
                                        // each direction. Only the second write has listeners, so
                                        // navigation waits for that write alone.
                                        FirebaseDatabase.getInstance().getReference().child(tab).child(curruser).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("messages").child(child_name.toString()).setValue(messPriv);

                                        FirebaseDatabase.getInstance().getReference().child(tab).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(curruser).child("messages").child(child_name.toString()).setValue(messPriv).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Reads the recipient once: goMess starts only if
                                                // the recipient has a device_token and the media is
                                                // not audio.
                                                DatabaseReference callTo = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(curruser);
                                                callTo.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if (snapshot.hasChild("device_token")) {
                                                            if (!media_type.equals("aud")) {
                                                                ctx.startActivity(goMess);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                            }

                                        }).addOnFailureListener(new OnFailureListener() {
                                            // A failed second write is ignored; by then the key,
                                            // the post, the service start and the first write have
                                            // already been issued.
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                            }
                                        });


                                    }
                                }

                                // A cancelled firewallMess read ends the chain with nothing logged
                                // and nothing sent.
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                }

                // A cancelled profile_name read stops everything that follows, so no message or
                // upload is started.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });


        }


    }
}
