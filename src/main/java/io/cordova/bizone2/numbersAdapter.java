/*
 * Binds a list of Profile chat items to a RecyclerView, choosing one of fourteen layouts by the
 * item's type (text, picture, uploaded video, YouTube video, audio, deleted) and by whether the
 * signed-in Firebase user sent it. getItemViewType turns each item into an integer code,
 * onCreateViewHolder inflates the layout for that code into a matching holder class, and
 * onBindViewHolder casts the holder back by the same code and fills it. Media previews are kept as
 * files in a cache folder chosen by API level; a missing file is fetched with FileLoadingTask and
 * then drawn with Glide. Taps write playback markers under the current user's node in Firebase
 * Realtime Database and start full-screen activities with the item's fields as extras, and long
 * presses on the user's own items open ShowPopUp.
 */
package io.cordova.bizone2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every lookup goes through the profiles list by adapter position, so the list and the positions
 * captured by the click listeners must stay in step; the codes returned by getItemViewType and the
 * cases in onCreateViewHolder and onBindViewHolder form one table that has to be changed together.
 */
public class numbersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Request code handed to ActivityCompat.requestPermissions in checkPermissions; the hosting
     * activity's permission result callback receives this same number, so it must not clash with
     * other request codes that activity handles.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;

    Context context;
    Activity activity;
    ArrayList<Profile> profiles;
    String file_name;
    /**
     * Passed unchanged as the chanal_id extra to every full-screen activity started from this
     * adapter.
     */
    String get_curruser;
    /**
     * Passed unchanged as the chanal_name extra, alongside get_curruser, to every full-screen
     * activity started from this adapter.
     */
    String get_currname;

    /**
     * The runtime permissions checked before a picture or uploaded video is opened; only the
     * external storage write permission is listed, so checkPermissions loops over a single entry.
     */
    String[] permissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * The list reference is stored as given, not copied, so later changes to it are seen here once
     * the adapter is notified. Stable ids are switched on, and getItemId supplies the position as
     * each item's id.
     */
    public numbersAdapter(Context cnt, ArrayList<Profile> arrayList, String file_name, String get_curruser, String get_currname) {
        setHasStableIds(true);
        context=cnt;
        profiles=arrayList;
        this.file_name=file_name;
        this.get_curruser=get_curruser;
        this.get_currname=get_currname;
    }

    // Requests the missing permissions; returns true only if all are already granted
    private boolean checkPermissions() {
        // Collects only the entries not yet granted, so an already granted permission is never
        // requested again.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The request is asynchronous: false comes back at once, so the click that called this
            // method does nothing and the user has to tap again after answering the dialog. The
            // context is cast to AppCompatActivity, so the adapter must be created with such an
            // activity as its context.
            ActivityCompat.requestPermissions((AppCompatActivity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        // Reached only when every listed permission is granted, which lets the calling click go on
        // to open the full-screen view.
        return true;
    }

    // Keeps only the last name component so the cache file stays in its folder
    private static String cacheFileName(String name) {
        // A null name stays null; the callers append an extension, and Java string concatenation
        // then produces a file called "null.png" or "null.jpg".
        if (name == null) {
            return null;
        }
        // File.getName keeps the text after the last separator, so "a/b/clip" gives "clip" and
        // "../clip" also gives "clip"; a name with no separator is returned unchanged and the
        // cache path stays one level under the cache folder.
        return new File(name).getName();
    }

    /**
     * Holder for the user's own audio item whose message is the missing-media marker (code 12); it
     * only resolves the bubble layout and the name line, since no audio file exists to show.
     */
    class NumberViewHolder12 extends RecyclerView.ViewHolder {
        ImageView mVoice;
        LinearLayout ll;
        TextView name;

        public NumberViewHolder12(View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.chat_right_msg_layout);
            name = itemView.findViewById(R.id.name);
        }
    }

    /**
     * Holder for the user's own audio item with a file (code 10). The constructor resolves the
     * name, icon, message and bubble views; the player, seek bar, button and timing fields are not
     * looked up or assigned anywhere in this adapter, so they keep their default values.
     */
    class NumberViewHolder10 extends RecyclerView.ViewHolder {
        ImageView mVoice;
        TextView songTime;
        TextView songName;
        TextView startTime;
        TextView mess;
        TextView name;
        LinearLayout ll;
        MediaPlayer mPlayer;
        SeekBar songPrgs;
        int oTime = 0, sTime = 0, eTime = 0, fTime = 5000, bTime = 5000;
        ImageButton pausebtn;
        ImageButton playbtn;
        /**
         * A synchronized wrapper, so single calls on this list are safe from several threads;
         * iteration would still need a lock on the list itself.
         */
        List<Integer> list = Collections.synchronizedList(new ArrayList<Integer>());
        Handler hdlr = new Handler();

        public NumberViewHolder10(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            mVoice = itemView.findViewById(R.id.voice);
            mess = itemView.findViewById(R.id.mess);
            ll = itemView.findViewById(R.id.chat_right_msg_layout);
        }
    }

    /**
     * Holder for another user's audio item carrying the missing-media marker (code 13); it binds
     * to the left-hand bubble and holds only the name line.
     */
    class NumberViewHolder13 extends RecyclerView.ViewHolder {
        ImageView mVoice;
        LinearLayout ll;
        TextView name;

        public NumberViewHolder13(View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.chat_left_msg_layout);
            name = itemView.findViewById(R.id.name);

        }
    }

    /**
     * Holder for another user's audio item with a file (code 11), using the left-hand bubble; the
     * icon view is the target of the play and stop images.
     */
    class NumberViewHolder11 extends RecyclerView.ViewHolder {
        ImageView mVoice;
        TextView name;
        TextView mess;
        LinearLayout ll;

        public NumberViewHolder11(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            mess = itemView.findViewById(R.id.mess);
            ll = itemView.findViewById(R.id.chat_left_msg_layout);
            mVoice = itemView.findViewById(R.id.voice);

        }
    }

    /**
     * Holder for an uploaded video sent by someone else (code 4); videofull receives the cached
     * preview image and VidTitle the formatted description.
     */
    class NumberViewHolder4 extends RecyclerView.ViewHolder {
        RelativeLayout linearLayout;
        ImageView videofull;
        TextView name;
        TextView VidTitle;

        public NumberViewHolder4(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.chat_left_msg_layout);
            videofull = itemView.findViewById(R.id.videoview);
            name = itemView.findViewById(R.id.name);
            VidTitle = itemView.findViewById(R.id.vid_title);
        }
    }


    /**
     * Holder for the user's own uploaded video (code 5); the constructor assigns videofull but
     * leaves the imageView field at null.
     */
    class NumberViewHolder5 extends RecyclerView.ViewHolder {
        ImageView imageView, videofull;
        RelativeLayout linearLayout;
        TextView name;
        TextView VidTitle;

        public NumberViewHolder5(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.chat_right_msg_layout);
            videofull = itemView.findViewById(R.id.videoview);
            name = itemView.findViewById(R.id.name);
            VidTitle = itemView.findViewById(R.id.vid_title);
        }
    }

    /**
     * Holder for a YouTube item sent by someone else (code 6); imageView receives the 150 by 150
     * thumbnail bitmap.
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
            name = itemView.findViewById(R.id.name);
            PicTitle = itemView.findViewById(R.id.pic_title);
        }
    }

    /**
     * Holder for the user's own YouTube item (code 7), laid out in the right-hand bubble.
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
            name = itemView.findViewById(R.id.name);
            PicTitle = itemView.findViewById(R.id.pic_title);
        }
    }

    /**
     * Holder for a picture sent by someone else (code 2), left-hand bubble with picture, name line
     * and title.
     */
    class NumberViewHolder2 extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout linearLayout;
        TextView name;
        TextView PicTitle;

        public NumberViewHolder2(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.chat_left_msg_layout);
            imageView = itemView.findViewById(R.id.pic);
            name = itemView.findViewById(R.id.name);
            PicTitle = itemView.findViewById(R.id.pic_title);
        }
    }

    /**
     * Holder for the user's own picture (code 3), using the same view ids as the left-hand picture
     * holder but inside the right-hand bubble.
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
            name = itemView.findViewById(R.id.name);
            PicTitle = itemView.findViewById(R.id.pic_title);
        }
    }


    /**
     * Holder for the user's own deleted item (code 8); only the text view is filled, with the old
     * message and a suffix in italics.
     */
    class NumberViewHolder8 extends RecyclerView.ViewHolder {
        TextView mess;
        LinearLayout linearLayout;

        public NumberViewHolder8(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.chat_right_msg_layout);
            mess = itemView.findViewById(R.id.mess);
        }
    }


    /**
     * Holder for another user's deleted item (code 9); onCreateViewHolder also returns it for any
     * code without its own case, such as 777, and such a holder is left as inflated because
     * onBindViewHolder has no matching case.
     */
    class NumberViewHolder9 extends RecyclerView.ViewHolder {
        TextView mess;
        LinearLayout linearLayout;

        public NumberViewHolder9(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.chat_right_msg_layout);
            mess = view.findViewById(R.id.mess);
        }
    }

    /**
     * Holder for the user's own text message (code 1): name, time line, text and right-hand
     * bubble.
     */
    class NumberViewHolder1 extends RecyclerView.ViewHolder {
        TextView name;
        TextView cdata;
        TextView mess;
        LinearLayout ll;

        public NumberViewHolder1(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            cdata = view.findViewById(R.id.cdata);
            mess = view.findViewById(R.id.mess);
            ll = view.findViewById(R.id.chat_right_msg_layout);
        }
    }


    /**
     * Holder for a text message from someone else (code 0); same fields as the own-message holder
     * but bound to the left-hand bubble id.
     */
    class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView cdata;
        TextView mess;
        LinearLayout ll;

        public NumberViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            cdata = itemView.findViewById(R.id.cdata);
            mess = itemView.findViewById(R.id.mess);
            ll = itemView.findViewById(R.id.chat_left_msg_layout);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater uses the parent's context for theming; this local hides the adapter's
        // context field inside this method only.
        Context context = parent.getContext();
        View view;

        // Odd codes 1, 3, 5 and 7 and even codes 8, 10 and 12 are the user's own items and use
        // "right" layouts; the other codes are items from others. Code 9 has no case of its own
        // and falls to the default branch.
        switch (viewType) {
            case 0: {
                // Inflated with attachToRoot false, because RecyclerView attaches the item view
                // itself; attaching here would add the view twice.
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item, parent, false);
                return new numbersAdapter.NumberViewHolder(view);
            }

            case 1:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_right, parent, false);
                return new numbersAdapter.NumberViewHolder1(view);
            }

            case 2:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_pic, parent, false);
                return new numbersAdapter.NumberViewHolder2(view);
            }

            case 3:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_pic_right, parent, false);
                return new numbersAdapter.NumberViewHolder3(view);
            }

            case 4:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_vid, parent, false);
                return new numbersAdapter.NumberViewHolder4(view);
            }

            case 5:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_vid_right, parent, false);
                return new numbersAdapter.NumberViewHolder5(view);
            }

            case 6:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_yt, parent, false);
                return new numbersAdapter.NumberViewHolder6(view);
            }

            case 7:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_yt_right, parent, false);
                return new numbersAdapter.NumberViewHolder7(view);
            }

            case 8:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.numbers_deleted_right, parent, false);
                return new numbersAdapter.NumberViewHolder8(view);
            }

            case 10:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_aud_right, parent, false);
                return new numbersAdapter.NumberViewHolder10(view);
            }

            case 11:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_aud, parent, false);
                return new numbersAdapter.NumberViewHolder11(view);
            }

            case 12:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_aud_right_un, parent, false);
                return new numbersAdapter.NumberViewHolder12(view);
            }

            case 13:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_aud_un, parent, false);
                return new numbersAdapter.NumberViewHolder13(view);
            }

            // Covers code 9 and the fallback 777 from getItemViewType, so an unknown item type
            // still gets a valid holder instead of failing the cast in onBindViewHolder.
            default:{
                view = LayoutInflater.from(context)
                        .inflate(R.layout.numbers_deleted, parent, false);
                return new numbersAdapter.NumberViewHolder9(view);
            }


        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's view type is the code getItemViewType gave for this position, so each cast
        // below matches the class built for that code in onCreateViewHolder; a mismatch between
        // the two switches would throw ClassCastException here.
        int viewType = holder.getItemViewType();
        // Drawable resource id handed to Glide as the image for pictures whose message is the
        // missing-media marker.
        Integer nophoto=R.drawable.nophoto;

        switch (viewType){
            case 0:{
                final numbersAdapter.NumberViewHolder numberViewHolder = (numbersAdapter.NumberViewHolder)holder;
                // The background is reset on every bind because recycled holders keep whatever
                // state an earlier item left on them.
                numberViewHolder.ll.setBackgroundResource(R.drawable.messageshape);
                numberViewHolder.mess.setText(profiles.get(position).getMess());
                numberViewHolder.name.setText(profiles.get(position).getProfile_name());

                // The colour key is the first ASCII letter of the sender id: non-letters are
                // stripped first, so "9aB3" becomes "aB" and the key is "a". The id must contain
                // at least one such letter, or substring(0, 1) on the empty result throws.
                new Functions().GetColorByLetter(profiles.get(position).getUser().replaceAll("[^A-Za-z]", "").substring(0, 1), numberViewHolder.name);
                numberViewHolder.name.setTypeface(null, Typeface.BOLD);
                numberViewHolder.cdata.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                // Long click reads the item again at the captured position when the press happens,
                // and offers ShowPopUp (mode 1, with the message text) only when the sender id
                // equals the signed-in user's uid; returning true consumes the press so no
                // ordinary click follows. getCurrentUser() must not be null at that moment.
                numberViewHolder.ll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            new ShowPopUp(1, "сообщение", numberViewHolder.ll, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });


                // Sets the same text a second time after the listener; it has no further effect on
                // what is shown.
                numberViewHolder.mess.setText(profiles.get(position).getMess());

                break;
            }

            case 1:{
                final numbersAdapter.NumberViewHolder1 numberViewHolder1 = (numbersAdapter.NumberViewHolder1)holder;
                // Own text messages get the right-hand bubble shape and, unlike code 0, keep the
                // default name colour and typeface.
                numberViewHolder1.ll.setBackgroundResource(R.drawable.messageshape_right);
                numberViewHolder1.mess.setText(profiles.get(position).getMess());
                numberViewHolder1.name.setText(profiles.get(position).getProfile_name());
                numberViewHolder1.cdata.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                numberViewHolder1.ll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            new ShowPopUp(1, "сообщение", numberViewHolder1.ll, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });

                break;
            }

            case 2: {
                final numbersAdapter.NumberViewHolder2 numberViewHolder2 = (numbersAdapter.NumberViewHolder2)holder;
                // For pictures from others the popup receives the message field, which holds the
                // picture URL for this type; the own-picture case passes the title instead.
                numberViewHolder2.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            new ShowPopUp(0, "фото", numberViewHolder2.linearLayout, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });

                // The click does anything only when checkPermissions returns true, so the first
                // tap without the storage permission just raises the system request.
                numberViewHolder2.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkPermissions()) {
                            // Clears the aud/aud_pos node under the current user's entry in the
                            // users table named by Config2().tab_users before leaving the list,
                            // the same node the audio clicks set and remove.
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();

                            // The full-screen picture activity gets the channel pair from the
                            // constructor, the sender, the item's fields and the fixed value
                            // "group" under the activity extra; the message is sent twice, as
                            // video_id and as mess.
                            Intent i=new Intent(context,FullScreenPictureActivity.class);
                            i.putExtra("chanal_name", get_currname);
                            i.putExtra("chanal_id", get_curruser);
                            i.putExtra("curruser",profiles.get(position).getUser());
                            i.putExtra("currname",profiles.get(position).getProfile_name());
                            i.putExtra("d_o",profiles.get(position).getD_o());
                            i.putExtra("activity","group");
                            i.putExtra("video_id",profiles.get(position).getMess());
                            i.putExtra("vheight",profiles.get(position).getVheight());
                            i.putExtra("vwidth",profiles.get(position).getVwidth());
                            i.putExtra("media_file_name",profiles.get(position).getMedia_file());
                            i.putExtra("mess",profiles.get(position).getMess());
                            i.putExtra("descr",profiles.get(position).getPic_title());
                            context.startActivity(i);
                        }
                    }
                });
                numberViewHolder2.PicTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));
                // The name line joins profile name and formatted time with a comma and space, for
                // example "Anna, " followed by whatever getDatatime returns for the stored time.
                numberViewHolder2.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));

                String url=profiles.get(position).getMess();
                // Items carrying the fixed marker string instead of a URL show the built-in
                // no-photo drawable and skip the file cache entirely.
                if(profiles.get(position).getMess().equals("Отсутствует..")){
                    Glide
                            .with(context)
                            .load(nophoto)
                            .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    // On a failed load the placeholder is set as the background
                                    // while the foreground is left to Glide; returning false lets
                                    // Glide go on with its own failure handling for the target.
                                    numberViewHolder2.imageView.setBackgroundResource(R.drawable.nophoto);
                                    Log.d("glide_ex3:", e.getMessage());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    return false;
                                }
                            })
                            .into(numberViewHolder2.imageView);
                }
                else{
                    String picFolderPath;
                    // From Android 10 (API 29) on, the app's external cache folder plus "/debug"
                    // is used, which needs no storage permission; older versions use a fixed
                    // folder under the shared external storage root.
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                        picFolderPath = context.getExternalCacheDir()+"/debug";
                    }else{
                        picFolderPath = Environment.getExternalStorageDirectory().toString()+"/TiGde/cache";
                    }
                    // The local file name comes from URLUtil.guessFileName on the picture URL, so
                    // two URLs ending in the same file name share one cache file.
                    String url_file_name2=picFolderPath+"/"+ URLUtil.guessFileName(url, null, null);
                    // A file already on disk is shown directly; otherwise it is downloaded first
                    // and displayed only from onSuccess, so the image view stays empty while the
                    // download runs.
                    if (new File(url_file_name2).exists()){
                        Glide
                                .with(context)
                                .load(url_file_name2)
                                .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                        numberViewHolder2.imageView.setBackgroundResource(R.drawable.nophoto);
                                        Log.d("glide_ex3:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                        return false;
                                    }
                                })
                                .into(numberViewHolder2.imageView);
                    }else{
                        // FileLoadingTask is given the source URL, the target file and a listener;
                        // only onSuccess and onFailure react here, while onBegin and onEnd are
                        // left empty.
                        new FileLoadingTask(url, new File(url_file_name2), new FullScreenVideoActivity2.FileLoadingListener() {

                            @Override
                            public void onSuccess() {
                                Glide
                                        .with(context)
                                        .load(url_file_name2)
                                        .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                                numberViewHolder2.imageView.setBackgroundResource(R.drawable.nophoto);
                                                Log.d("glide_ex:", e.getMessage());
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                                return false;
                                            }
                                        })
                                        .into(numberViewHolder2.imageView);

                            }

                            @Override
                            public void onFailure(Throwable error) {
                                // Download failure shows the no-photo drawable as background; no
                                // retry is made until the item is bound again, when the missing
                                // file triggers a new download.
                                numberViewHolder2.imageView.setBackgroundResource(R.drawable.nophoto);
                            }

                            @Override
                            public void onBegin() {

                            }

                            @Override
                            public void onEnd() {

                            }
                        }).execute();
                    }
                }

                break;
            }

            case 3:{
                final numbersAdapter.NumberViewHolder3 numberViewHolder3 = (numbersAdapter.NumberViewHolder3)holder;
                // Own pictures set the name line first and then attach listeners; the order does
                // not matter because nothing here reads the text back.
                numberViewHolder3.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));
                numberViewHolder3.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            // Own pictures pass the picture title to ShowPopUp as the text, where
                            // pictures from others pass the message URL.
                            new ShowPopUp(0, "фото", numberViewHolder3.linearLayout, profiles.get(position).getKey(), profiles.get(position).getPic_title()).showPopupWindow();
                        }
                        return true;
                    }
                });

                numberViewHolder3.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkPermissions()) {
                            // Same sequence as for pictures from others: permission check,
                            // clearing of the audio marker, then the full-screen picture activity
                            // with identical extras.
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();

                            Intent i=new Intent(context,FullScreenPictureActivity.class);
                            i.putExtra("chanal_name", get_currname);
                            i.putExtra("chanal_id", get_curruser);
                            i.putExtra("curruser",profiles.get(position).getUser());
                            i.putExtra("currname",profiles.get(position).getProfile_name());
                            i.putExtra("d_o",profiles.get(position).getD_o());
                            i.putExtra("activity","group");
                            i.putExtra("video_id",profiles.get(position).getMess());
                            i.putExtra("vheight",profiles.get(position).getVheight());
                            i.putExtra("vwidth",profiles.get(position).getVwidth());
                            i.putExtra("media_file_name",profiles.get(position).getMedia_file());
                            i.putExtra("mess",profiles.get(position).getMess());
                            i.putExtra("descr",profiles.get(position).getPic_title());
                            context.startActivity(i);
                        }
                    }
                });

                numberViewHolder3.PicTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));

                // Debug log of the item's vis value; it does not change what is displayed.
                Log.d("vis_te:",profiles.get(position).getVis()+" / ");

                String url=profiles.get(position).getMess();
                if(profiles.get(position).getMess().equals("Отсутствует..")){
                    Glide
                            .with(context)
                            .load(nophoto)
                            .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    numberViewHolder3.imageView.setBackgroundResource(R.drawable.nophoto);
                                    Log.d("glide_ex2:", e.getMessage());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    return false;
                                }
                            })
                            .into(numberViewHolder3.imageView);
                }
                else{
                    String picFolderPath;
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                        picFolderPath = context.getExternalCacheDir()+"/debug";
                    }else{
                        picFolderPath = Environment.getExternalStorageDirectory().toString()+"/TiGde/cache";
                    }
                    // Cache path for the own picture, built the same way as for pictures from
                    // others, so both sides share one cached file for the same URL.
                    String url_file_name_r=picFolderPath+"/"+ URLUtil.guessFileName(url, null, null);
                    if (new File(url_file_name_r).exists()){
                        Glide
                                .with(context)
                                .load(url_file_name_r)
                                .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                        numberViewHolder3.imageView.setBackgroundResource(R.drawable.nophoto);
                                        Log.d("glide_ex2:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                        return false;
                                    }
                                })
                                .into(numberViewHolder3.imageView);
                    }else{
                        Log.d("shozanax",url_file_name_r);
                        new FileLoadingTask(url, new File(url_file_name_r), new FullScreenVideoActivity2.FileLoadingListener() {

                            @Override
                            public void onSuccess() {
                                Glide
                                        .with(context)
                                        .load(url_file_name_r)
                                        .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                                numberViewHolder3.imageView.setBackgroundResource(R.drawable.nophoto);
                                                Log.d("glide_ex:", e.getMessage());
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                                return false;
                                            }
                                        })
                                        .into(numberViewHolder3.imageView);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                // Logs the failure message together with the target path, then
                                // falls back to the no-photo drawable.
                                Log.d("nax.",error.getMessage()+" / "+url_file_name_r);

                                numberViewHolder3.imageView.setBackgroundResource(R.drawable.nophoto);
                            }

                            @Override
                            public void onBegin() {

                            }

                            @Override
                            public void onEnd() {

                            }
                        }).execute();
                    }
                }
                break;
            }

            case 4: {
                final numbersAdapter.NumberViewHolder4 numberViewHolder4 = (numbersAdapter.NumberViewHolder4)holder;
                // The left video bubble gets its background from code, while the picture layouts
                // keep whatever their XML sets.
                numberViewHolder4.linearLayout.setBackgroundResource(R.drawable.messageshape);
                numberViewHolder4.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            new ShowPopUp(0, "видео", numberViewHolder4.linearLayout, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });
                numberViewHolder4.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkPermissions()) {
                            // Before opening a video the audio marker is removed and vid_pos under
                            // the current user's node is set to the string "1".
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();

                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("vid_pos").setValue("1");


                            // Without a media file name there is nothing to play, so a long toast
                            // is shown instead of starting FullScreenVideoActivity2.
                            if(profiles.get(position).getMedia_file()!=null) {
                                Intent i=new Intent(context,FullScreenVideoActivity2.class);
                                i.putExtra("chanal_name", get_currname);
                                i.putExtra("chanal_id", get_curruser);
                                i.putExtra("curruser",profiles.get(position).getUser());
                                i.putExtra("currname",profiles.get(position).getProfile_name());
                                i.putExtra("d_o",profiles.get(position).getD_o());
                                i.putExtra("video_id",profiles.get(position).getMess());
                                i.putExtra("vheight",profiles.get(position).getVheight());
                                i.putExtra("vwidth",profiles.get(position).getVwidth());
                                i.putExtra("media_file_name",profiles.get(position).getMedia_file());
                                i.putExtra("mess",profiles.get(position).getMess());
                                i.putExtra("descr",profiles.get(position).getPic_title());
                                context.startActivity(i);
                            }else{
                                Toast.makeText(context, "Проблемы с файлом!", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });



                numberViewHolder4.VidTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));

                numberViewHolder4.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));
                Log.d("scr_img","https://files.example/tg/"+profiles.get(position).getMedia_file()+".png");
                String fname_r;
                // Marker items use the fixed preview name "novideo", so every missing video shares
                // one cached preview; others use the media file name.
                if(profiles.get(position).getMess().equals("Отсутствует..")){
                    fname_r="novideo";
                }else{
                    fname_r = profiles.get(position).getMedia_file();
                }
                String imgFolderPath;
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                    imgFolderPath = context.getExternalCacheDir()+"/debug";
                }else{
                    imgFolderPath = Environment.getExternalStorageDirectory().toString()+"/TiGde/cache";
                }
                // cacheFileName keeps only the last path component before ".png" is added, so a
                // media file name such as "dir/clip" is stored as "clip.png" inside the cache
                // folder.
                String ipk_r_file_r=imgFolderPath+"/"+cacheFileName(fname_r)+".png";
                if (new File(ipk_r_file_r).exists()){
                    Glide
                            .with(context)
                            .load(ipk_r_file_r)
                            .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    Log.d("scr_img2",e.getMessage());
                                    numberViewHolder4.videofull.setBackgroundResource(R.drawable.novideo);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                                    return false;
                                }

                            })
                            .into(numberViewHolder4.videofull);

                }else{
                    // The preview is fetched from Config2().media_server plus "/tg/", the
                    // unfiltered file name and ".png", while the local copy uses the filtered
                    // name, so the remote path may include folders that the local name drops.
                    new FileLoadingTask(new Config2().media_server+"/tg/"+fname_r+".png", new File(ipk_r_file_r), new FullScreenVideoActivity2.FileLoadingListener() {

                        @Override
                        public void onSuccess() {
                            Glide
                                    .with(context)
                                    .load(ipk_r_file_r)
                                    .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                            Log.d("scr_img2",e.getMessage());
                                            numberViewHolder4.videofull.setBackgroundResource(R.drawable.novideo);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                                            return false;
                                        }

                                    })
                                    .into(numberViewHolder4.videofull);

                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // Download failure shows the built-in no-video drawable as the
                            // background of the preview view.
                            numberViewHolder4.videofull.setBackgroundResource(R.drawable.novideo);
                        }

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    }).execute();

                }

                break;
            }
            case 5: {
                final numbersAdapter.NumberViewHolder5 numberViewHolder5 = (numbersAdapter.NumberViewHolder5)holder;
                // The long-press listener is attached only if the layout view was found; the click
                // listener that follows is set without that check.
                if(numberViewHolder5.linearLayout!=null){
                    numberViewHolder5.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                            if (profiles.get(position).getUser().equals(curruser)) {
                                new ShowPopUp(0, "видео", numberViewHolder5.linearLayout, profiles.get(position).getKey(), profiles.get(position).getPic_title()).showPopupWindow();
                            }
                            return true;
                        }
                    });
                }


                // Own videos open the same activity with the same extras as videos from others,
                // including the toast when the media file name is null.
                numberViewHolder5.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkPermissions()) {
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();

                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("vid_pos").setValue("1");


                            if (profiles.get(position).getMedia_file() != null) {
                                Intent i = new Intent(context, FullScreenVideoActivity2.class);
                                i.putExtra("chanal_name", get_currname);
                                i.putExtra("chanal_id", get_curruser);
                                i.putExtra("curruser", profiles.get(position).getUser());
                                i.putExtra("currname", profiles.get(position).getProfile_name());
                                i.putExtra("d_o", profiles.get(position).getD_o());
                                i.putExtra("video_id", profiles.get(position).getMess());
                                i.putExtra("vheight", profiles.get(position).getVheight());
                                i.putExtra("vwidth", profiles.get(position).getVwidth());
                                i.putExtra("media_file_name", profiles.get(position).getMedia_file());
                                i.putExtra("mess", profiles.get(position).getMess());
                                i.putExtra("descr", profiles.get(position).getPic_title());
                                context.startActivity(i);
                            } else {
                                Toast.makeText(context, "Проблемы с файлом!", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });

                numberViewHolder5.VidTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));
                numberViewHolder5.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));
                String fname_l;
                // Same preview name choice as for videos from others: the shared "novideo" preview
                // for marker items, the media file name otherwise.
                if(profiles.get(position).getMess().equals("Отсутствует..")){
                    fname_l="novideo";
                }else{
                    fname_l = profiles.get(position).getMedia_file();
                }

                Log.d("scr_img56",profiles.get(position).getPic_title()+" / "+profiles.get(position).getMess()+" /https://files.example/tg/"+fname_l+".png");
                String imgFolderPath;
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                    imgFolderPath = context.getExternalCacheDir()+"/debug";
                }else{
                    imgFolderPath = Environment.getExternalStorageDirectory().toString()+"/TiGde/cache";
                }
                // Own and received videos with the same media file name resolve to the same cached
                // preview path.
                String ipk_l_file_r=imgFolderPath+"/"+cacheFileName(fname_l)+".png";
                if (new File(ipk_l_file_r).exists()){
                    Glide
                            .with(context)
                            .load(ipk_l_file_r)
                            .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    Log.d("scr_img2",e.getMessage());
                                    numberViewHolder5.videofull.setBackgroundResource(R.drawable.novideo);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                                    return false;
                                }

                            })
                            .into(numberViewHolder5.videofull);

                }else{
                    new FileLoadingTask(new Config2().media_server+"/tg/"+fname_l+".png", new File(ipk_l_file_r), new FullScreenVideoActivity2.FileLoadingListener() {

                        @Override
                        public void onSuccess() {
                            Glide
                                    .with(context)
                                    .load(ipk_l_file_r)
                                    .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                            Log.d("scr_img2",e.getMessage());
                                            numberViewHolder5.videofull.setBackgroundResource(R.drawable.novideo);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                                            return false;
                                        }

                                    })
                                    .into(numberViewHolder5.videofull);

                        }

                        @Override
                        public void onFailure(Throwable error) {
                            numberViewHolder5.videofull.setBackgroundResource(R.drawable.novideo);
                        }

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    }).execute();

                }
                break;
            }

            case 6: {
                final numbersAdapter.NumberViewHolder6 numberViewHolder6 = (numbersAdapter.NumberViewHolder6)holder;
                numberViewHolder6.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            new ShowPopUp(0, "видео", numberViewHolder6.linearLayout, profiles.get(position).getKey(), profiles.get(position).getPic_title()).showPopupWindow();
                        }
                        return true;
                    }
                });

                numberViewHolder6.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));
                numberViewHolder6.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // YouTube items need no permission check; the click sets yt_pos to the
                        // number 0 and clears the audio marker under the current user before
                        // starting YoutubeActivity.
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("yt_pos").setValue(0);

                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();

                        Intent i=new Intent(context,YoutubeActivity.class);
                        i.putExtra("chanal_name", get_currname);
                        i.putExtra("chanal_id", get_curruser);
                        i.putExtra("curruser",profiles.get(position).getUser());
                        i.putExtra("currname",profiles.get(position).getProfile_name());
                        i.putExtra("d_o",profiles.get(position).getD_o());
                        i.putExtra("video_id",profiles.get(position).getMess());
                        i.putExtra("vheight",profiles.get(position).getVheight());
                        i.putExtra("vwidth",profiles.get(position).getVwidth());
                        // Here media_file_name carries the item's stored time rather than a media
                        // file, and video_id and mess both carry the message, which holds the
                        // video id for this type.
                        i.putExtra("media_file_name",profiles.get(position).getCurrtime());
                        i.putExtra("mess",profiles.get(position).getMess());
                        i.putExtra("descr",profiles.get(position).getPic_title());
                        context.startActivity(i);
                    }
                });
                numberViewHolder6.PicTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));
                Log.d("n_newf:",profiles.get(position).getMess().trim());
                String imgFolderPath;
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                    imgFolderPath = context.getExternalCacheDir()+"/debug";
                }else{
                    imgFolderPath = Environment.getExternalStorageDirectory().toString()+"/TiGde/cache";
                }

                // The video id in the message is trimmed, then passed through cacheFileName, and
                // ".jpg" is added, so an id with surrounding spaces still maps to one file.
                String yp_l_file_r=imgFolderPath+"/"+cacheFileName(profiles.get(position).getMess().trim())+".jpg";
                if (new File(yp_l_file_r).exists()){
                    // With a cached copy present, the bitmap is still requested from the remote
                    // thumbnail address, sized 150 by 150 through SimpleTarget, and set on the
                    // image view when ready.
                    Glide.with(context)
                            .asBitmap()
                            .load("https://img.youtube.com/vi/" + profiles.get(position).getMess().trim() + "/0.jpg")
                            .into(new SimpleTarget<Bitmap>(150,150) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    numberViewHolder6.imageView.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                }else{
                    // Otherwise the thumbnail is downloaded to the cache file, and onSuccess
                    // decodes that local file at 150 by 150; a failed download leaves the image
                    // view as it was.
                    new FileLoadingTask("https://img.youtube.com/vi/" + profiles.get(position).getMess().trim() + "/0.jpg", new File(yp_l_file_r), new FullScreenVideoActivity2.FileLoadingListener() {

                        @Override
                        public void onSuccess() {
                            Glide.with(context)
                                    .asBitmap()
                                    .load(yp_l_file_r)
                                    .into(new SimpleTarget<Bitmap>(150,150) {

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            numberViewHolder6.imageView.setImageBitmap(bitmap);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {

                                        }
                                    });



                        }

                        @Override
                        public void onFailure(Throwable error) {
                        }

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    }).execute();

                }

                break;
            }

            case 10:{

                final numbersAdapter.NumberViewHolder10 numberViewHolder10 = (numbersAdapter.NumberViewHolder10)holder;

                numberViewHolder10.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));
                Log.d("u_ti:",profiles.get(position).getMess());

                // Own audio items pre-download the audio file into the cache folder if it is
                // missing; every listener method is empty, so nothing on screen changes when the
                // download ends or fails.
                String picFolderPath;
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                    picFolderPath = context.getExternalCacheDir()+"/debug";
                }else{
                    picFolderPath = Environment.getExternalStorageDirectory().toString()+"/TiGde/cache";
                }
                // The audio URL is the message itself, and its cache name comes from
                // URLUtil.guessFileName, as for pictures.
                String url_file_name_r=picFolderPath+"/"+URLUtil.guessFileName(profiles.get(position).getMess(), null, null);
                if (!new File(url_file_name_r).exists()){
                    new FileLoadingTask(profiles.get(position).getMess(), new File(url_file_name_r), new FullScreenVideoActivity2.FileLoadingListener() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    }).execute();
                }

                // The icon shows the voice drawable unless aud_act is exactly 0; a null aud_act
                // also shows voice, because the null check short-circuits before the comparison.
                Integer audio_image=R.drawable.voice;
                if (profiles.get(position).getAud_act()!=null && profiles.get(position).getAud_act()==0) {

                    audio_image=R.drawable.novoice;

                }
                // Loads a drawable resource through Glide so the shared signature and failure
                // handling also cover the icon; on failure the no-voice drawable is set as
                // background.
                Glide
                        .with(context)
                        .load(audio_image)
                        .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                numberViewHolder10.mVoice.setBackgroundResource(R.drawable.novoice);
                                Log.d("glide_ex3:", e.getMessage());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        })
                        .into(numberViewHolder10.mVoice);

                numberViewHolder10.ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Each click first starts a load of the voice icon; any later Glide load
                        // into the same view replaces this request, because Glide clears the
                        // previous request on a target.
                        Integer audio_image=R.drawable.voice;
                        Glide
                                .with(context)
                                .load(audio_image)
                                .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                        numberViewHolder10.mVoice.setBackgroundResource(R.drawable.novoice);
                                        Log.d("glide_ex3:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                        return false;
                                    }
                                })
                                .into(numberViewHolder10.mVoice);


                        // Tapping an item whose aud_act is 1 sets it to 0 in the in-memory
                        // Profile, removes aud_pos for the current user and switches the icon to
                        // no-voice. Any other state, including null, writes this item's key into
                        // aud_pos instead.
                        if(profiles.get(position).getAud_act()!=null && profiles.get(position).getAud_act()==1){
                            profiles.get(position).setAud_act(0);
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();

                            // Assigns the local variable declared inside onClick, not the one from
                            // the bind, so the icon chosen at bind time is not touched.
                            audio_image=R.drawable.novoice;
                            Glide
                                    .with(context)
                                    .load(audio_image)
                                    .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                            numberViewHolder10.mVoice.setBackgroundResource(R.drawable.novoice);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                            return false;
                                        }
                                    })
                                    .into(numberViewHolder10.mVoice);
                        }else{

                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").setValue(profiles.get(position).getKey());

                        }


                    }
                });

                // Only the sender gets ShowPopUp (mode 0, labelled as an audio message, with the
                // audio URL); the press is consumed either way.
                numberViewHolder10.ll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            new ShowPopUp(0, "аудио сообщение", numberViewHolder10.ll, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });

                break;
            }

            // Audio from others downloads and toggles exactly like own audio, but sets no
            // long-press listener, so such items cannot be passed to ShowPopUp.
            case 11:{
                final numbersAdapter.NumberViewHolder11 numberViewHolder11 = (numbersAdapter.NumberViewHolder11)holder;

                numberViewHolder11.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));
                String picFolderPath;
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                    picFolderPath = context.getExternalCacheDir()+"/debug";
                }else{
                    picFolderPath = Environment.getExternalStorageDirectory().toString()+"/TiGde/cache";
                }
                // Uses the same file-name rule as code 10, so the same audio URL shared by two
                // senders is cached once.
                String url_file_name_r=picFolderPath+"/"+URLUtil.guessFileName(profiles.get(position).getMess(), null, null);
                if (!new File(url_file_name_r).exists()){
                    new FileLoadingTask(profiles.get(position).getMess(), new File(url_file_name_r), new FullScreenVideoActivity2.FileLoadingListener() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    }).execute();
                }

                Integer audio_image=R.drawable.voice;
                if (profiles.get(position).getAud_act()!=null && profiles.get(position).getAud_act()==0) {

                    audio_image=R.drawable.novoice;


                }
                Glide
                        .with(context)
                        .load(audio_image)
                        .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                numberViewHolder11.mVoice.setBackgroundResource(R.drawable.novoice);
                                Log.d("glide_ex3:", e.getMessage());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        })
                        .into(numberViewHolder11.mVoice);

                // The click repeats code 10's toggle: aud_act 1 becomes 0 with aud_pos removed,
                // otherwise aud_pos is set to this item's key.
                numberViewHolder11.ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Integer audio_image=R.drawable.voice;
                        Glide
                                .with(context)
                                .load(audio_image)
                                .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                        numberViewHolder11.mVoice.setBackgroundResource(R.drawable.novoice);
                                        Log.d("glide_ex3:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                        return false;
                                    }
                                })
                                .into(numberViewHolder11.mVoice);


                        if(profiles.get(position).getAud_act()!=null && profiles.get(position).getAud_act()==1){
                            profiles.get(position).setAud_act(0);
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();

                            audio_image=R.drawable.novoice;
                            Glide
                                    .with(context)
                                    .load(audio_image)
                                    .apply(new RequestOptions().signature(new ObjectKey(new Functions().GetTime())).fitCenter())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                            numberViewHolder11.mVoice.setBackgroundResource(R.drawable.novoice);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                            return false;
                                        }
                                    })
                                    .into(numberViewHolder11.mVoice);
                        }else{

                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").setValue(profiles.get(position).getKey());

                        }


                    }
                });
                break;
            }

            // Own audio without a file only shows the name line and offers ShowPopUp on long
            // press; no download or playback marker is involved.
            case 12:{
                final numbersAdapter.NumberViewHolder12 numberViewHolder12 = (numbersAdapter.NumberViewHolder12)holder;

                numberViewHolder12.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));
                numberViewHolder12.ll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            new ShowPopUp(0, "аудио сообщение", numberViewHolder12.ll, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });
                break;
            }

            // Audio without a file from others gets only the name line and no listeners.
            case 13:{

                final numbersAdapter.NumberViewHolder13 numberViewHolder13 = (numbersAdapter.NumberViewHolder13)holder;
                numberViewHolder13.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));

                break;
            }

            // Own YouTube items share code 6's click behaviour; they differ in the right-hand
            // layout and in how the thumbnail is drawn.
            case 7: {
                final numbersAdapter.NumberViewHolder7 numberViewHolder7= (numbersAdapter.NumberViewHolder7) holder;
                numberViewHolder7.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String curruser = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        if (profiles.get(position).getUser().equals(curruser)) {
                            new ShowPopUp(0, "видео", numberViewHolder7.linearLayout, profiles.get(position).getKey(), profiles.get(position).getPic_title()).showPopupWindow();
                        }
                        return true;
                    }
                });
                numberViewHolder7.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // As for code 6, yt_pos is set to the number 0 and the audio marker
                        // removed before YoutubeActivity starts, with the item's time again sent
                        // as media_file_name.
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("yt_pos").setValue(0);

                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();

                        Intent i=new Intent(context,YoutubeActivity.class);
                        i.putExtra("chanal_name", get_currname);
                        i.putExtra("chanal_id", get_curruser);
                        i.putExtra("curruser",profiles.get(position).getUser());
                        i.putExtra("currname",profiles.get(position).getProfile_name());
                        i.putExtra("d_o",profiles.get(position).getD_o());
                        i.putExtra("video_id",profiles.get(position).getMess());
                        i.putExtra("vheight",profiles.get(position).getVheight());
                        i.putExtra("vwidth",profiles.get(position).getVwidth());
                        i.putExtra("media_file_name",profiles.get(position).getCurrtime());
                        i.putExtra("mess",profiles.get(position).getMess());
                        i.putExtra("descr",profiles.get(position).getPic_title());
                        context.startActivity(i);
                    }
                });
                numberViewHolder7.PicTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));
                numberViewHolder7.name.setText(profiles.get(position).getProfile_name()+", "+new Functions().getDatatime(profiles.get(position).getCurrtime()));

                Log.d("n_newf2:",profiles.get(position).getMess().trim());

                String imgFolderPath;
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                    imgFolderPath = context.getExternalCacheDir()+"/debug";
                }else{
                    imgFolderPath = Environment.getExternalStorageDirectory().toString()+"/TiGde/cache";
                }

                // Same cache path rule as code 6, so a video id shown on both sides of the chat
                // resolves to one thumbnail file.
                String yp_r_file_r=imgFolderPath+"/"+cacheFileName(profiles.get(position).getMess().trim())+".jpg";
                if (new File(yp_r_file_r).exists()){
                    // A cached thumbnail is decoded from the local file at 150 by 150 and shown as
                    // is.
                    Glide.with(context)
                            .asBitmap()
                            .load(yp_r_file_r)
                            .into(new SimpleTarget<Bitmap>(150,150) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    numberViewHolder7.imageView.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });

                }else{
                    new FileLoadingTask("https://img.youtube.com/vi/" + profiles.get(position).getMess().trim() + "/0.jpg", new File(yp_r_file_r), new FullScreenVideoActivity2.FileLoadingListener() {

                        @Override
                        public void onSuccess() {
                            Glide.with(context)
                                    .asBitmap()
                                    .load(yp_r_file_r)
                                    .into(new SimpleTarget<Bitmap>(150,150) {

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            // After a fresh download the bitmap is passed through
                                            // BitmapUtils.addWaterMark before being shown; the
                                            // cached-file branch above sets the bitmap without
                                            // that call.
                                            Bitmap out=BitmapUtils.addWaterMark(context, bitmap);
                                            numberViewHolder7.imageView.setImageBitmap(out);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {

                                        }
                                    });



                        }

                        @Override
                        public void onFailure(Throwable error) {
                        }

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    }).execute();

                }
                break;
            }

            case 8:{
                final numbersAdapter.NumberViewHolder8 numberViewHolder8 = (numbersAdapter.NumberViewHolder8)holder;

                // Deleted items show the old message followed by the fixed deletion suffix in
                // italics, for example "hello" plus " удалено..".
                numberViewHolder8.mess.setText(profiles.get(position).getMess()+" удалено..");
                numberViewHolder8.mess.setTypeface(null, Typeface.ITALIC);
                break;
            }

            // Reached for deleted items from others; holders built by the default branch for
            // unknown codes such as 777 bind nothing, as no case matches them.
            case 9:{
                final numbersAdapter.NumberViewHolder9 numberViewHolder9 = (numbersAdapter.NumberViewHolder9)holder;

                numberViewHolder9.mess.setText(profiles.get(position).getMess()+" удалено..");
                numberViewHolder9.mess.setTypeface(null, Typeface.ITALIC);
                break;
            }


        }
    }


    @Override
    public int getItemCount() {
        // Counts the shared list directly, so it is only accurate once the owner of the list has
        // notified the adapter of its changes.
        return profiles.size();
    }





    /**
     * Each branch checks getType for null before equals, so a missing type falls through to 777
     * instead of throwing; the sender test needs a signed-in user, since getCurrentUser() is
     * dereferenced.
     */
    @Override
    public int getItemViewType(int position) {

        // Pictures map to 3 for the signed-in user's own items and 2 for others; for example a
        // "pic" item whose user field equals the current uid yields 3.
        if(profiles.get(position).getType()!=null && profiles.get(position).getType().equals("pic")){
            if(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())){
                return 3;
            }else{
                return 2;
            }
        }

        else if(profiles.get(position).getType()!=null && profiles.get(position).getType().equals("vid")){
            if(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())){
                return 5;
            }else{
                return 4;
            }
        }

        else if(profiles.get(position).getType()!=null && profiles.get(position).getType().equals("yt")){
            if(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())){
                return 7;
            }else{
                return 6;
            }
        }

        else if(profiles.get(position).getType()!=null && profiles.get(position).getType().equals("aud")){
            // Audio splits four ways: own with file 10, own with the missing-media marker 12,
            // others with file 11, others with the marker 13; getMess must not be null here, as
            // equals is called on it.
            if(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())){
                if(profiles.get(position).getMess().equals("Отсутствует..")){
                    return 12;
                }else{
                    return 10;
                }
            }else{
                if(profiles.get(position).getMess().equals("Отсутствует..")){
                    return 13;
                }else{
                    return 11;
                }
            }
        }

        else if(profiles.get(position).getType()!=null && profiles.get(position).getType().equals("txt")){
            if(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())){
                return 1;
            }else{
                return 0;
            }
        }

        else if(profiles.get(position).getType()!=null && profiles.get(position).getType().equals("deleted")){
            // Deleted items give 8 for the user's own and 9 for others, the reverse of the odd and
            // even pattern used by most other types.
            if(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())){
                return 8;
            }else{
                return 9;
            }
        }
        else{
            // Any other or missing type yields 777, which onCreateViewHolder serves with the
            // deleted layout and onBindViewHolder leaves untouched.
            return 777;
        }

    }

    /**
     * The id is the adapter position itself, so with stable ids switched on an item's id follows
     * its index: inserting one item shifts the id of every item after it by one.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
