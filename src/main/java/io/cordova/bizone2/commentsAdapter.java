/*
 * Shows a list of Profile_comments in a RecyclerView as text comments, pictures, uploaded videos
 * and YouTube links. Media rows use a separate layout depending on whether the signed-in user
 * wrote them. getItemViewType maps each entry's type and author to a code from 1 to 7,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it. Text
 * comments read and write the Firebase Realtime Database under table_name/file_name/comments and
 * look up author names in the users table. Media rows load images with Glide and open a
 * full-screen activity on tap, and the signed-in user's own pictures go through a local file cache
 * guarded by the shared loading set.
 */
package io.cordova.bizone2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * One adapter instance is tied to a single comments node, fixed by the two path segments passed to
 * the constructor.
 */
public class commentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Used for Glide requests and for starting the full-screen activities from row clicks;
     * inflation uses the parent's context instead.
     */
    Context context;

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it show up after
     * the caller notifies the adapter.
     */
    public commentsAdapter(Context context, ArrayList<Profile_comments> profiles, String file_name, String table_name) {
        this.context = context;
        this.profiles = profiles;
        this.file_name = file_name;
        this.table_name = table_name;
    }
    private int numberItems;
    private static int viewHolderCount;

    /**
     * table_name and file_name name the Firebase path table_name/file_name/comments that every
     * comment read, like and reply in this adapter goes through.
     */
    String file_name;
    String table_name;
    /**
     * Backs every row: getItemCount returns its size and each bind, click and callback indexes it
     * with the adapter position.
     */
    ArrayList<Profile_comments> profiles;
    /** Cache files being downloaded. */
    HashSet<String> loading = new HashSet<>();

    /**
     * The viewType comes from getItemViewType, and each code picks one layout and its matching
     * holder class. Any unknown code falls back to the left-side picture layout, the same as code
     * 2.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This local context shadows the field; it is the parent's context and is used only for
        // inflating the row.
        Context context = parent.getContext();

        View view;
        switch (viewType){
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.number_list_item, parent, false);
                return new NumberViewHolder(view);
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.comments_list_item, parent, false);
                return new NumberViewHolder1(view);
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.number_list_item_pic, parent, false);
                return new NumberViewHolder2(view);
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.number_list_item_pic_right, parent, false);
                return new NumberViewHolder3(view);
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.number_list_item_vid, parent, false);
                return new NumberViewHolder4(view);
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.number_list_item_vid_right, parent, false);
                return new NumberViewHolder5(view);
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.number_list_item_yt, parent, false);
                return new NumberViewHolder6(view);
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.number_list_item_yt_right, parent, false);
                return new NumberViewHolder7(view);
            default:
                view = LayoutInflater.from(context).inflate(R.layout.number_list_item_pic, parent, false);
                return new NumberViewHolder2(view);
        }

    }

    /**
     * Listeners set here read profiles.get(position) when they fire, using the position captured
     * at this bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // The switch uses the type the holder was created with. The default branch sits before
        // case 3, but Java matches labels regardless of order, so default serves code 2 and any
        // code not listed.
        switch (holder.getItemViewType()){
            case 0:
                // Code 0 holders show only the message text, with no name, likes or reply
                // controls.
                NumberViewHolder holder0 = (NumberViewHolder) holder;
                holder0.mess.setText(profiles.get(position).getMess());
                break;
            case 1:
                NumberViewHolder1 holder1 = (NumberViewHolder1)  holder;



                // Sending a reply first reads the whole comments node to choose a free key, then
                // looks up the author's profile name, then writes the reply.
                holder1.otv_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A one-shot read, so the keys reflect the node at the moment Send is
                        // pressed.
                        FirebaseDatabase.getInstance().getReference().child(table_name).child(file_name).child("comments").
                                addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // The Realtime Database returns children sorted by key, so
                                        // the key after this comment's key in nums is the next
                                        // comment in the thread.
                                        ArrayList<String> nums = new ArrayList<String>();
                                        for (DataSnapshot child : snapshot.getChildren()) {
                                            nums.add(child.getKey());
                                        }
                                        // the reply gets a key halfway between this comment and the next one
                                         Integer idx_if = nums.indexOf(profiles.get(position).getKey());
                                        // Moves to the index of the comment that follows this one.
                                        idx_if = idx_if + 1;
                                        Integer next_child_result;
                                        // When this comment is last, there is no next key, so a
                                        // bound 1000 above is used. For example, key 5000 gives
                                        // 6000 and then a reply key of 5500.
                                        if (idx_if>=nums.size()){
                                            next_child_result=Integer.parseInt(profiles.get(position).getKey())+1000;
                                        }
                                        else{
                                            next_child_result= Integer.parseInt( nums.get(idx_if));
                                        }
                                        // Integer division rounds down. Keys 3000 and 5000 give
                                        // 4000, and 3000 and 3003 give 3001. Every key must parse
                                        // as an int and the sum of two keys must fit in an int.
                                        // With no key free in between (3000 and 3001 give 3000),
                                        // the first free key above is taken, so no comment is
                                        // overwritten.
                                        int free_child = ( next_child_result+Integer.parseInt(profiles.get(position).getKey()))/2;
                                        while (nums.contains(String.valueOf(free_child))) free_child++;
                                        // A copy held in a variable that is never reassigned, so
                                        // the inner listener below can capture it.
                                        Integer new_child = free_child;
                                        // The timestamp is in whole seconds since the epoch,
                                        // passed to the reply as a string.
                                        Long unixTime = System.currentTimeMillis() / 1000L;
                                        String ts = unixTime.toString();

                                        // Reads the profile of the comment's author so the reply
                                        // can start with an @mention of that author's name.
                                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(profiles.get(position).getUser()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                // Without a profile_name the reply is not written at
                                                // all.
                                                if (snapshot.hasChild("profile_name")){
                                                    // The reply text is "@" plus the author's name, a
                                                    // space and the typed text. The text box is read
                                                    // when this lookup returns, not when Send was
                                                    // pressed.
                                                    Mess_otv temp_mess= new Mess_otv("", "@"+snapshot.child("profile_name").getValue() + " " + holder1.otv_edit.getText().toString(), profiles.get(position).getUser(), "currname", FirebaseAuth.getInstance().
                                                            getCurrentUser().getUid(), profiles.get(position).getUser(), "", "n", "n", "txt", "", 0, 0, 0, "", "", position, 1, ts);
                                                    // The reply is stored as a sibling comment at the
                                                    // chosen key, so it sorts right after the comment it
                                                    // answers.
                                                    FirebaseDatabase.getInstance().getReference().child(table_name).child(file_name).child("comments").child(String.valueOf(new_child)).setValue(temp_mess);
                                                }
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {}
                                        });

                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });


                    }
                });




                // Looked up again on every bind with a one-shot read, so the name appears once the
                // read returns. Authors without a profile_name show "n/a".
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(profiles.get(position).getUser()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.hasChild("profile_name")){

                            holder1.name.setText(snapshot.child("profile_name").getValue().toString());
                        }
                        else{
                            holder1.name.setText("n/a");
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });

                // Unlike the one-shot reads around it, this listener stays attached. It keeps
                // refreshing the like count whenever the comment's node changes, including after
                // the toggle below, until the row is bound to another comment.
                if (holder1.likes_ref != null) holder1.likes_ref.removeEventListener(holder1.likes_listener);
                // The reference is kept on the holder so that the next bind of this row can detach
                // the listener from it.
                holder1.likes_ref = FirebaseDatabase.getInstance().getReference().child(table_name).child(file_name).child("comments").child(profiles.get(position).getKey());
                holder1.likes_listener = holder1.likes_ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.hasChild("likes")){
                            // Each liking user is one child under likes, keyed by that user's uid,
                            // so the child count is the like total. For example, two users give
                            // "2".
                            Long lk = snapshot.child("likes").getChildrenCount();
                            Log.d("ch_co:", lk+" / ");
                            holder1.likes.setText(String.valueOf(lk));
                        }
                        else{
                            holder1.likes.setText(String.valueOf(0));
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });

                // For comment rows, the message field holds the comment text.
                holder1.mess.setText(profiles.get(position).getMess());
                holder1.like_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // toggle the current user's like
                        FirebaseDatabase.getInstance().getReference().child(table_name).child(file_name).child("comments").child(profiles.get(position).getKey()).child("likes").
                                addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // A like exists when the current user's uid is a child of
                                        // likes. The attached likes listener refreshes the count
                                        // after either branch writes.
                                        if (snapshot.hasChild(FirebaseAuth.getInstance().
                                                getCurrentUser().getUid())){
                                            // Removing the uid child takes one from the count.
                                            FirebaseDatabase.getInstance().getReference().child(table_name).child(file_name).child("comments").child(profiles.get(position).getKey()).child("likes").child(FirebaseAuth.getInstance().
                                                    getCurrentUser().getUid()).removeValue();
                                        }
                                        else{
                                            // The stored value 1 is a marker; only the presence of
                                            // the key is counted.
                                            FirebaseDatabase.getInstance().getReference().child(table_name).child(file_name).child("comments").child(profiles.get(position).getKey()).child("likes").child(FirebaseAuth.getInstance().
                                                    getCurrentUser().getUid()).setValue(1);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });
                        }
                });
                // Toggles the reply panel. Opening it also moves focus to the panel.
                holder1.otv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder1.otv_layout.getVisibility()==View.VISIBLE) {
                            holder1.otv_layout.setVisibility(View.GONE);
                        }
                        else{
                            holder1.otv_layout.setVisibility(View.VISIBLE);
                            holder1.otv_layout.requestFocus();

                        }
                    }
                });
                break;
            default:

                // Reached for code 2, pictures by other users, which use the left-side picture
                // layout.
                NumberViewHolder2 holder2 = (NumberViewHolder2)  holder;

                // The caption is shown only when it is non-empty; otherwise the view is hidden so
                // a recycled row doesn't keep an old caption.
                if (profiles.get(position).getPic_title()!=null && profiles.get(position).getPic_title().length()>0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    holder2.PicTitle.setVisibility(View.VISIBLE);
                    holder2.PicTitle.setText(profiles.get(position).getPic_title());
                } else {
                    holder2.PicTitle.setVisibility(View.GONE);
                }
                // Rotation is reset on every bind, because a recycled holder may still carry the
                // 90 degrees set for an earlier picture.
                holder2.imageView.setRotation(0);
                // Only entries with d_o "p" and media_source "g" are turned a quarter turn. Both
                // fields must be non-null for the check to run.
                if ((profiles.get(position).getD_o()!=null) && (profiles.get(position).getMedia_source()!=null) && (profiles.get(position).getD_o().equals("p"))) {
                    if (profiles.get(position).getMedia_source().equals("g")) {
                        holder2.imageView.setRotation(90);
                    }
                }

                // For picture entries, the message field holds the image URL that Glide loads
                // directly.
                Glide.with(context).load(profiles.get(position).getMess()).into(holder2.imageView);

                break;
            case 3:

                // Code 3 is a picture sent by the signed-in user, shown on the right and loaded
                // through the local file cache.
                NumberViewHolder3 holder3 = (NumberViewHolder3)  holder;

                holder3.linearLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                        public void onClick(View View) {
                        {

                            // Tapping opens the full-screen picture view. The message is passed
                            // both as video_id and as mess, together with the size and orientation
                            // fields.
                            Intent intent = new Intent(context, FullScreenPictureActivity.class);
                            intent.putExtra("d_o", profiles.get(position).getD_o());
                            intent.putExtra("media_source", profiles.get(position).getMedia_source());
                            intent.putExtra("video_id", profiles.get(position).getMess());
                            intent.putExtra("vheight", profiles.get(position).getVheight());
                            intent.putExtra("vwidth", profiles.get(position).getVwidth());
                            intent.putExtra("media_file_name", profiles.get(position).getMedia_file());
                            intent.putExtra("mess", profiles.get(position).getMess());
                            context.startActivity(intent);
                        }
                    }
                });




                if (profiles.get(position).getPic_title()!=null && profiles.get(position).getPic_title().length()>0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    holder3.PicTitle.setVisibility(View.VISIBLE);
                    holder3.PicTitle.setText(profiles.get(position).getPic_title());
                } else {
                    holder3.PicTitle.setVisibility(View.GONE);
                }
                if ((profiles.get(position).getD_o()!=null) && (profiles.get(position).getMedia_source()!=null) && (profiles.get(position).getD_o().equals("p"))) {
                    if (profiles.get(position).getMedia_source().equals("g")) {
                    }
                }

                // the picture is cached locally; download it first if it is not there yet
                String mess = profiles.get(position).getMess();
                // The cache file sits under TiGde/cache on external storage, named from the URL by
                // URLUtil.guessFileName. Two URLs that give the same guessed name therefore share
                // one file.
                String storageRoot = Environment.getExternalStorageDirectory().toString();
                String url_file_name = storageRoot + "/TiGde/cache/" + URLUtil.guessFileName(mess, null, null);
                ExifInterface exif = null;
                // The tag records which cache path this row currently shows. The download callback
                // compares against it before drawing into the row.
                holder3.imageView.setTag(R.id.pic, url_file_name);
                // A cached file is loaded straight away and no network download starts.
                if ((new File(url_file_name)).exists()) {
                    File f_path = new File(url_file_name);

                    try {
                        // The EXIF orientation is read only for logging; it does not change how
                        // the image is drawn. A read failure leaves exif null.
                        exif = new ExifInterface(url_file_name);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d("f_path", url_file_name);
                    String curr_ori = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
                    Log.d("curr_ori", "blya " + curr_ori);
                     // The signature ties Glide's cache entry to the file path, so two different
                     // cached files never share a Glide entry.
                     Glide.with(context).load(url_file_name)
                             .apply(new RequestOptions().signature(new ObjectKey(url_file_name)).fitCenter())
                             .listener(new RequestListener<Drawable>() {
                         @Override
                         public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                             return false;
                         }

                         @Override
                         public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                             return false;
                         }
                     }).into(holder3.imageView);
                } else {
                    Log.d("nax", "blya");
                    // The message text is the remote URL. It is downloaded into the cache path,
                    // once at a time, and the image is loaded from that file only after the
                    // download succeeds, into the row if it still shows this picture (else the
                    // rows are bound again, and the row showing it finds the file).
                    Glide.with(context).clear(holder3.imageView);
                    // FileLoadingTask gets the remote URL, the target cache file and a listener of
                    // the type declared in FullScreenVideoActivity2.
                    FileLoadingTask task = new FileLoadingTask(mess, new File(url_file_name), new FullScreenVideoActivity2.FileLoadingListener() {

                        // The path is removed from loading before anything else, so a later bind
                        // can start a new download if the file is missing again.
                        public void onSuccess() {
                                loading.remove(url_file_name);
                                // A recycled row may now show another picture. In that case
                                // nothing is drawn here; every row is bound again instead.
                                if (!url_file_name.equals(holder3.imageView.getTag(R.id.pic))) {
                                    notifyDataSetChanged();
                                    return;
                                }
                                Glide.with(context).load(url_file_name)
                                        .apply(new RequestOptions().signature(new ObjectKey(url_file_name)).fitCenter())
                                        .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Log.d("glide_ex:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                }).into(holder3.imageView);
                        }

                        public void onFailure(Throwable e) {
                            // A failed download only logs, and the row stays empty.
                            loading.remove(url_file_name);
                            Log.d("бля.", e.getMessage());
                        }

                        public void onBegin() {
                        }

                        public void onEnd() {
                        }
                    });
                    // HashSet.add returns false when a download for this path is already running,
                    // so no second task is started for the same file.
                    if (loading.add(url_file_name)) task.execute();
                }


                break;
            case 4:
                // Code 4 is a video from another user on the left. This branch sets only the click
                // and title; it loads no thumbnail.
                NumberViewHolder4 holder4 = (NumberViewHolder4)  holder;

                holder4.linearLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View View) {
                        {

                            // Tapping plays the video full screen. The message is passed as
                            // video_id and mess, and the media file name is passed separately.
                            Intent intent = new Intent(context, FullScreenVideoActivity2.class);
                            intent.putExtra("d_o", profiles.get(position).getD_o());
                            intent.putExtra("video_id", profiles.get(position).getMess());
                            intent.putExtra("vheight", profiles.get(position).getVheight());
                            intent.putExtra("vwidth", profiles.get(position).getVwidth());
                            intent.putExtra("media_file_name", profiles.get(position).getMedia_file());
                            intent.putExtra("mess", profiles.get(position).getMess());
                            context.startActivity(intent);
                        }
                    }
                });


                // Same caption rule as the picture rows, applied to the video title view.
                if (profiles.get(position).getPic_title()!=null && profiles.get(position).getPic_title().length()>0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    holder4.VidTitle.setVisibility(View.VISIBLE);
                    holder4.VidTitle.setText(profiles.get(position).getPic_title());
                } else {
                    holder4.VidTitle.setVisibility(View.GONE);
                }

                break;
            case 5:
                // Code 5 is a video from the signed-in user on the right. It also loads a still
                // image.
                NumberViewHolder5 holder5 = (NumberViewHolder5)  holder;

                holder5.linearLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View View) {
                        {

                            // Opens the same full-screen video activity with the same extras as
                            // code 4.
                            Intent intent = new Intent(context, FullScreenVideoActivity2.class);
                            intent.putExtra("d_o", profiles.get(position).getD_o());
                            intent.putExtra("video_id", profiles.get(position).getMess());
                            intent.putExtra("vheight", profiles.get(position).getVheight());
                            intent.putExtra("vwidth", profiles.get(position).getVwidth());
                            intent.putExtra("media_file_name", profiles.get(position).getMedia_file());
                            intent.putExtra("mess", profiles.get(position).getMess());
                            context.startActivity(intent);
                        }
                    }
                });


                if (profiles.get(position).getPic_title()!=null && profiles.get(position).getPic_title().length()>0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    holder5.VidTitle.setVisibility(View.VISIBLE);
                    holder5.VidTitle.setText(profiles.get(position).getPic_title());
                } else {
                    holder5.VidTitle.setVisibility(View.GONE);
                }
                Log.d("scr_img","https://media-host.example/tg/"+profiles.get(position).getMedia_file()+".png");
                // The still image is a PNG named after the media file on the configured media
                // server. For example, media file "abc" loads media_server + "/tg/abc.png".
                Glide.with(context).load(new Config2().media_server+"/tg/"+profiles.get(position).getMedia_file()+".png").listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Failures are only logged, and returning false lets Glide carry on with
                        // its normal failure handling.
                        Log.d("scr_img2",e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder5.videofull);

                break;

            case 6:
                // Code 6 is a YouTube link from another user on the left. The message field holds
                // the video id.
                NumberViewHolder6 holder6 = (NumberViewHolder6)  holder;
                holder6.linearLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View View) {
                        {
                            // For YouTube rows, media_file_name receives the video id from the
                            // message field, not the media file field.
                            Intent intent = new Intent(context, YoutubeActivity.class);
                            intent.putExtra("d_o", profiles.get(position).getD_o());
                            intent.putExtra("video_id", profiles.get(position).getMess());
                            intent.putExtra("vheight", profiles.get(position).getVheight());
                            intent.putExtra("vwidth", profiles.get(position).getVwidth());
                            intent.putExtra("media_file_name", profiles.get(position).getMess());
                            intent.putExtra("mess", profiles.get(position).getMess());
                            context.startActivity(intent);
                        }

                    }
                });

                // Same caption rule as the other media rows.
                if (profiles.get(position).getPic_title()!=null && profiles.get(position).getPic_title().length()>0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    holder6.PicTitle.setVisibility(View.VISIBLE);
                    holder6.PicTitle.setText(profiles.get(position).getPic_title());
                } else {
                    holder6.PicTitle.setVisibility(View.GONE);
                }


                // The thumbnail is fetched as a 150x150 bitmap from the YouTube image service
                // using the trimmed video id. A custom target does not fill the ImageView on its
                // own, so the watermarked bitmap is set by hand.
                // The request of the comment this row showed before is cleared, so its thumbnail
                // can't arrive late into this row.
                Glide.with(context).clear((Target<?>) holder6.imageView.getTag(R.id.pic));
                // The old image is dropped at once, so the row is blank until the new thumbnail
                // arrives rather than showing the previous comment's picture.
                holder6.imageView.setImageDrawable(null);
                holder6.imageView.setTag(R.id.pic, Glide.with(context)
                        .asBitmap()
                        .load("https://img.youtube.com/vi/"+profiles.get(position).getMess().trim() +"/0.jpg")
                        .into(new SimpleTarget<Bitmap>(150, 150) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The watermark is drawn onto the downloaded bitmap before it is
                                // shown.
                                Bitmap finalBitmap2 = BitmapUtils.addWaterMark(context, resource);
                                // finalBitmap2 is ready to be used
                                holder6.imageView.setImageBitmap(finalBitmap2);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // this is called when imageView is cleared on lifecycle call or for
                                // some other reason.
                            }
                        }));
                        break;
            case 7:
                // Code 7 is the signed-in user's own YouTube link on the right. It repeats code 6
                // with the right-side layout.
                NumberViewHolder7 holder7 = (NumberViewHolder7)  holder;
                holder7.linearLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View View) {
                        {
                            // Opens the YouTube player with the same extras as code 6.
                            Intent intent = new Intent(context, YoutubeActivity.class);
                            intent.putExtra("d_o", profiles.get(position).getD_o());
                            intent.putExtra("video_id", profiles.get(position).getMess());
                            intent.putExtra("vheight", profiles.get(position).getVheight());
                            intent.putExtra("vwidth", profiles.get(position).getVwidth());
                            intent.putExtra("media_file_name", profiles.get(position).getMess());
                            intent.putExtra("mess", profiles.get(position).getMess());
                            context.startActivity(intent);
                        }
                    }
                });
                if (profiles.get(position).getPic_title()!=null && profiles.get(position).getPic_title().length()>0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    holder7.PicTitle.setVisibility(View.VISIBLE);
                    holder7.PicTitle.setText(profiles.get(position).getPic_title());
                } else {
                    holder7.PicTitle.setVisibility(View.GONE);
                }
                // The request of the comment this row showed before is cleared, so its thumbnail
                // can't arrive late into this row.
                Glide.with(context).clear((Target<?>) holder7.imageView.getTag(R.id.pic));
                // Blanks the row before the new request, as in code 6.
                holder7.imageView.setImageDrawable(null);
                holder7.imageView.setTag(R.id.pic, Glide.with(context)
                        .asBitmap()
                        .load("https://img.youtube.com/vi/"+profiles.get(position).getMess().trim() +"/0.jpg")
                        .into(new SimpleTarget<Bitmap>(150, 150) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Same watermark step as code 6.
                                Bitmap finalBitmap2 = BitmapUtils.addWaterMark(context, resource);
                                // finalBitmap2 is ready to be used
                                holder7.imageView.setImageBitmap(finalBitmap2);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // this is called when imageView is cleared on lifecycle call or for
                                // some other reason.
                            }
                        }));

                break;
        }

    }



    @Override
    public int getItemCount() {
        // One row per list entry; an empty list shows no rows.
        return profiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries of type "pic", "vid" and "yt" map to 2, 4 and 6 when someone else wrote them,
        // and to 3, 5 and 7 when the signed-in user did. Any other type, null included, gives 1. A
        // user must be signed in, because getCurrentUser() is dereferenced. For example, a "vid"
        // entry by the current user gives 5.
        if ((profiles.get(position).getType()!=null) && (profiles.get(position).getType().equals("pic"))){
            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().toString().
                    equals(profiles.get(position).getUser())){
                return 2;
            }
            else {
                return 3;
            }
        }
        else if ((profiles.get(position).getType()!=null)&&(profiles.get(position).getType().equals("vid"))) {
            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().toString().
                    equals(profiles.get(position).getUser())){
                return 4;
            }
            else {
                return 5;
            }
        }
        else if ((profiles.get(position).getType()!=null)&&(profiles.get(position).getType().equals("yt"))) {
            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().toString().
                    equals(profiles.get(position).getUser())){
                return 6;
            }
            else {
                return 7;
            }

        }
        else {
            FirebaseAuth.getInstance().getCurrentUser().getUid().toString().
                    equals(profiles.get(position).getUser());
            return 1;
        }
    }


    /**
     * Holder for code 0 rows; only the message view is looked up.
     */
    class NumberViewHolder extends RecyclerView.ViewHolder {

        TextView mess;
        TextView name;

        public NumberViewHolder(View itemView) {
            super(itemView);
            mess = itemView.findViewById(R.id.mess);
        }
    }


    /**
     * Holder for code 1 rows. Besides the views, it owns the likes reference and listener attached
     * at bind time, so a rebind can detach them.
     */
    class NumberViewHolder1 extends RecyclerView.ViewHolder {

        TextView mess;
        TextView name;
        ImageView like_up;
        TextView otv;
        LinearLayout otv_layout;
        EditText otv_edit;
        Button otv_send;
        TextView likes;
        /**
         * Both likes fields stay null until the first bind, which is why that bind checks
         * likes_ref for null before removing a listener.
         */
        DatabaseReference likes_ref;
        ValueEventListener likes_listener;

        public NumberViewHolder1(View itemView) {
            super(itemView);

            mess = itemView.findViewById(R.id.mess);
            name = itemView.findViewById(R.id.name);
            like_up = itemView.findViewById(R.id.like_up);
            otv = itemView.findViewById(R.id.otv);
            otv_layout = itemView.findViewById(R.id.otv_layout);
            otv_edit = itemView.findViewById(R.id.otv_edit);
            otv_send = itemView.findViewById(R.id.otv_send);
            likes = itemView.findViewById(R.id.likes);
        }
    }

    /**
     * Holder for code 3, the signed-in user's pictures. The image view's R.id.pic tag carries the
     * cache path of the picture shown.
     */
    class NumberViewHolder3 extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout linearLayout;
        TextView name;
        TextView PicTitle;

        public NumberViewHolder3(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.chat_right_msg_layout);
            imageView = itemView.findViewById(R.id.pic);
            PicTitle = itemView.findViewById(R.id.pic_title);
        }
    }

    /**
     * Holder for code 6, YouTube links from others. The image view's R.id.pic tag carries the
     * pending Glide target so a rebind can clear it.
     */
    class NumberViewHolder6 extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout linearLayout;
        TextView name;
        TextView PicTitle;

        public NumberViewHolder6(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.chat_left_msg_layout);
            imageView = itemView.findViewById(R.id.pic);
            PicTitle = itemView.findViewById(R.id.pic_title);
        }
    }

    /**
     * Holder for code 7, the signed-in user's YouTube links, with the same tag use as code 6.
     */
    class NumberViewHolder7 extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout linearLayout;
        TextView name;
        TextView PicTitle;

        public NumberViewHolder7(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.chat_right_msg_layout);
            imageView = itemView.findViewById(R.id.pic);
            PicTitle = itemView.findViewById(R.id.pic_title);
        }
    }

    /**
     * Holder for code 2 and for any unknown type; it has no clickable container.
     */
    class NumberViewHolder2 extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        TextView PicTitle;

        public NumberViewHolder2(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.pic);
            PicTitle = itemView.findViewById(R.id.pic_title);
        }
    }

    /**
     * Holder for code 4, videos from others; videofull is looked up but not filled in the bind.
     */
    class NumberViewHolder4 extends RecyclerView.ViewHolder {
        ImageView videofull;
        RelativeLayout linearLayout;
        ImageView imageView;
        TextView name;
        TextView VidTitle;

        public NumberViewHolder4(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.chat_left_msg_layout);
            videofull = itemView.findViewById(R.id.videoview);
            VidTitle = itemView.findViewById(R.id.vid_title);
        }
    }



    /**
     * Holder for code 5, the signed-in user's videos; videofull receives the server still image.
     */
    class NumberViewHolder5 extends RecyclerView.ViewHolder {
        ImageView videofull;
        RelativeLayout linearLayout;
        ImageView imageView;
        TextView name;
        TextView VidTitle;

        public NumberViewHolder5(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.chat_right_msg_layout);
            videofull = itemView.findViewById(R.id.videoview);
            VidTitle = itemView.findViewById(R.id.vid_title);
        }
    }

}
