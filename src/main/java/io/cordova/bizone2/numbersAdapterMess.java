/*
 * Shows chat messages from a list of Profile records in a RecyclerView, choosing one of fourteen
 * view types from the message type and from whether the signed-in Firebase user wrote it.
 * getItemViewType computes the type, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder fills the row and attaches listeners. Those listeners open full-screen
 * viewers, show edit popups, or write play state under the current user's record in Firebase
 * Realtime Database. Picture and audio files are cached on external storage and downloaded by
 * FileLoadingTask when they are absent, and Glide draws every image. Picture and video viewers
 * open only after checkPermissions finds the storage write permission granted.
 */
package io.cordova.bizone2;

import android.Manifest;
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

import androidx.annotation.NonNull;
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
 * Holds the message list by reference, so getItemCount and every bind read it directly; a caller
 * that changes the list must notify the adapter. Most view types call FirebaseAuth.getCurrentUser,
 * so rows need a signed-in user.
 */
public class numbersAdapterMess extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for Glide, intents, toasts and permission checks. checkPermissions casts it to
     * AppCompatActivity and the picture download callbacks cast it to Activity, so the adapter
     * must be given an activity context, not an application context.
     */
    Context context;
    ArrayList<Profile> profiles;
    Activity activity;
    String file_name;
    /**
     * Seconds since the epoch, read once when the adapter is created. ts, its string form, is the
     * prefix of every video thumbnail signature, so the value stays the same for the adapter's
     * whole life.
     */
    Long tsLong = System.currentTimeMillis()/1000;
    String ts = tsLong.toString();

    /**
     * Collects each entry of permissions that is not yet granted. If any are missing, it asks the
     * activity for all of them in one request and returns false, so the calling click does nothing
     * and the user must tap again after granting. It returns true only when every listed
     * permission is already granted. The request is asynchronous and this method never waits for
     * the answer.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The activity receives the answer in its own permission callback under request code
            // MULTIPLE_PERMISSIONS, not in this adapter.
            ActivityCompat.requestPermissions((AppCompatActivity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Keeps the caller's context, list and name. The binding code declares its own local file_name
     * paths, which hide this field inside those branches.
     */
    public numbersAdapterMess(Context context, ArrayList<Profile> profiles, String file_name) {
        // Stable ids come from getItemId, which returns the row position.
        setHasStableIds(true);
        this.context = context;
        this.profiles = profiles;
        this.file_name = file_name;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflates with the parent's context. This local shadows the field only inside this
        // method.
        final Context context = parent.getContext();
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item, parent, false);
                return new NumberViewHolder(view);
            case 1:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_right, parent, false);
                return new NumberViewHolder1(view);
            case 2:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_pic, parent, false);
                return new NumberViewHolder2(view);
            case 3:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_pic_right, parent, false);
                return new NumberViewHolder3(view);
            case 4:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_vid, parent, false);
                return new NumberViewHolder4(view);
            case 5:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_vid_right, parent, false);
                return new NumberViewHolder5(view);
            case 6:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_yt, parent, false);
                return new NumberViewHolder6(view);
            case 7:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_yt_right, parent, false);
                return new NumberViewHolder7(view);
            case 8:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.numbers_deleted_right, parent, false);
                return new NumberViewHolder8(view);
            case 9:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.numbers_deleted, parent, false);
                return new NumberViewHolder9(view);
            case 10:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_aud_right, parent, false);
                return new NumberViewHolder10(view);
            case 11:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_aud, parent, false);
                return new NumberViewHolder11(view);
            case 12:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_aud_right_un, parent, false);
                return new NumberViewHolder12(view);
            case 13:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.number_list_item_aud_un, parent, false);
                return new NumberViewHolder13(view);
            // Reached for 777 and any other unmapped value. The default branch of onBindViewHolder
            // binds nothing for such a row, so it shows whatever the deleted layout contains by
            // itself.
            default:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.numbers_deleted, parent, false);
                return new NumberViewHolder9(view);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // nophoto is the drawable shown for a picture message whose text is the placeholder
        // "Отсутствует..". novideo is the thumbnail name used for a video message with that text.
        Integer nophoto = R.drawable.nophoto;
        String novideo = "novideo";
        switch (holder.getItemViewType()) {
            // Another user's text message. The row sets the bubble background, the message text
            // and the formatted time, and attaches no long-click action.
            case 0:
                NumberViewHolder numberViewHolder = (NumberViewHolder) holder;
                numberViewHolder.ll.setBackgroundResource(R.drawable.messageshape);
                numberViewHolder.mess.setText(profiles.get(position).getMess());
                numberViewHolder.mess.setText(profiles.get(position).getMess());
                // Functions().getDatatime turns the stored currtime into the text shown in the
                // name view.
                numberViewHolder.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                break;
            case 1:
                final NumberViewHolder1 numberViewHolder1 = (NumberViewHolder1) holder;
                numberViewHolder1.ll.setBackgroundResource(R.drawable.messageshape_right);
                numberViewHolder1.mess.setText(profiles.get(position).getMess());
                numberViewHolder1.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                // A long press opens the message popup only when the message's user equals the
                // current uid. Either way the listener returns true, which consumes the long press
                // so no click follows it.
                numberViewHolder1.ll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (profiles.get(position).getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            // This is the only popup call with 1 as its first argument; picture,
                            // video and audio rows pass 0. The popup gets the label, the comment
                            // page, the anchor view, the message key and the text.
                            new ShowPopUpMess(1, "сообщение", profiles.get(position).getPage_for_comment(), numberViewHolder1.ll, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });

                break;
            case 2:
                // Another user's picture. The message text is used both as the download URL and as
                // the cache file source.
                final NumberViewHolder2 numberViewHolder2 = (NumberViewHolder2) holder;

                // Uses ShowPopUp, which receives no comment page, instead of ShowPopUpMess. The
                // owner check is the same as for text rows.
                numberViewHolder2.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (profiles.get(position).getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            new ShowPopUp(0, "фото", numberViewHolder2.linearLayout, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });
                numberViewHolder2.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));

                // Opens the full-screen picture screen only when checkPermissions returns true.
                // Otherwise the permission request appears and this tap is dropped.
                numberViewHolder2.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkPermissions()) {
                            // Before opening, removes the current user's aud/aud_pos node,
                            // clearing the audio message that the audio rows mark as current.
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();
                            Intent intent = new Intent(context, FullScreenPictureActivityMess.class);
                            intent.putExtra("d_o", profiles.get(position).getD_o());
                            intent.putExtra("activity", "mess");
                            intent.putExtra("media_source", profiles.get(position).getMedia_source());
                            intent.putExtra("curruser", profiles.get(position).getUser());
                            intent.putExtra("currname", "profile_name");
                            // Both video_id and mess carry the message text, which is the picture
                            // URL. currname is the literal "profile_name", not a user's name.
                            intent.putExtra("video_id", profiles.get(position).getMess());
                            intent.putExtra("vheight", profiles.get(position).getVheight());
                            intent.putExtra("vwidth", profiles.get(position).getVwidth());
                            intent.putExtra("media_file_name", profiles.get(position).getMedia_file());
                            intent.putExtra("mess", profiles.get(position).getMess());
                            context.startActivity(intent);
                        }
                    }
                });
                //  теги
                numberViewHolder2.PicTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));

                String photo = profiles.get(position).getMess();
                // The URL is stored as the image view's tag so the download callback can check
                // that this view still belongs to the same message.
                numberViewHolder2.imageView.setTag(photo);

                // Placeholder text means there is no picture, so the local nophoto drawable is
                // loaded and no file is touched.
                if (profiles.get(position).getMess().equals("Отсутствует..")) {

                    // The signature is the value from Functions().GetTime(). Glide caches the
                    // result under that key together with the source.
                    Glide.with(context).load(nophoto)
                            .apply(new RequestOptions()
                                    .signature(new ObjectKey(new Functions().GetTime()))
                                    .fitCenter())
                            .listener(new RequestListener<Drawable>() {
                                // On failure, nophoto becomes the view's background. Returning
                                // false lets Glide continue with its usual error handling for the
                                // target.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    numberViewHolder2.imageView.setBackgroundResource(R.drawable.nophoto);
                                    Log.d("glide_ex3:", e.getMessage());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }

                            })
                            .into(numberViewHolder2.imageView);
                } else {
                    // Path of the cached copy. On Android 10 (API 29) and later it is the app's
                    // external cache dir plus "/debug/"; before that it is a TiGde/cache folder on
                    // shared external storage. The file name is URLUtil.guessFileName of the URL
                    // with no content disposition or MIME type, which is normally the last path
                    // segment. Example: a URL ending in /p/a1.jpg gives .../debug/a1.jpg.
                    String file_name;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        file_name = context.getExternalCacheDir() + "/debug/" + URLUtil.guessFileName(photo, null, null);
                    } else {
                        file_name = Environment.getExternalStorageDirectory().toString() + "/TiGde/cache/" + URLUtil.guessFileName(photo, null, null);
                    }
                    final File url_file = new File(file_name);
                    // A file already on disk is shown directly, with no network access.
                    if (url_file.exists()) {
                        Glide.with(context).load(file_name)
                                .apply(new RequestOptions()
                                        .signature(new ObjectKey(new Functions().GetTime()))
                                        .fitCenter())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        numberViewHolder2.imageView.setBackgroundResource(R.drawable.nophoto);
                                        Log.d("glide_ex3:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }

                                })
                                .into(numberViewHolder2.imageView);
                    } else {
                        //  если файла нет в кеше, то скачиваем его и в случае успеха показываем из кеша
                        final String url_file_name = file_name;
                        // Downloads the URL into url_file in the background through execute().
                        // Here onBegin and onEnd are empty; only onSuccess and onFailure act. The
                        // listener interface belongs to FullScreenVideoActivity2.
                        new FileLoadingTask(photo, url_file, new FullScreenVideoActivity2.FileLoadingListener() {
                            @Override
                            public void onBegin() {
                            }

                            @Override
                            public void onEnd() {
                            }

                            @Override
                            public void onSuccess() {
                                // The signature is the current second, so this load does not reuse
                                // a Glide entry cached for the same path in an earlier second and
                                // reads the file just written. A row rebound to another message, or
                                // a closed screen, takes no late picture.
                                if (!photo.equals(numberViewHolder2.imageView.getTag()) || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                                Long curr_time = System.currentTimeMillis() / 1000;
                                String curr_time_s = curr_time.toString();
                                Glide.with(context).load(url_file_name)
                                        .apply(new RequestOptions()
                                                .signature(new ObjectKey(curr_time_s))
                                                .fitCenter())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                numberViewHolder2.imageView.setBackgroundResource(R.drawable.nophoto);
                                                Log.d("glide_ex:", e.getMessage());
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }

                                        })
                                        .into(numberViewHolder2.imageView);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                numberViewHolder2.imageView.setBackgroundResource(R.drawable.nophoto);
                            }
                        }).execute();
                    }

                }
                break;
            // The signed-in user's own picture, on the right. The flow matches the other-user
            // picture, but a long press opens ShowPopUpMess with the comment page, and the
            // signature for a cached file also includes the message key.
            case 3:
                final NumberViewHolder3 numberViewHolder3 = (NumberViewHolder3) holder;
                numberViewHolder3.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));

                numberViewHolder3.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (profiles.get(position).getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            new ShowPopUpMess(0, "фото", profiles.get(position).getPage_for_comment(), numberViewHolder3.linearLayout, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });
                numberViewHolder3.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkPermissions()) {
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();
                            Intent intent = new Intent(context, FullScreenPictureActivityMess.class);
                            intent.putExtra("d_o", profiles.get(position).getD_o());
                            intent.putExtra("activity", "mess");
                            intent.putExtra("media_source", profiles.get(position).getMedia_source());
                            intent.putExtra("curruser", profiles.get(position).getUser());
                            intent.putExtra("currname", "profile_name");
                            intent.putExtra("video_id", profiles.get(position).getMess());
                            intent.putExtra("vheight", profiles.get(position).getVheight());
                            intent.putExtra("vwidth", profiles.get(position).getVwidth());
                            intent.putExtra("media_file_name", profiles.get(position).getMedia_file());
                            intent.putExtra("mess", profiles.get(position).getMess());
                            context.startActivity(intent);
                        }
                    }
                });
                //  теги
                numberViewHolder3.PicTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));

                String curr_mess = profiles.get(position).getMess();
                // Tag used by the download callback, as in the other-user picture branch.
                numberViewHolder3.imageView.setTag(curr_mess);

                // Seconds at bind time. Rebinding in a later second gives Glide a new key, so it
                // reloads instead of reusing a result cached under an earlier second.
                Long curr_time1 = System.currentTimeMillis() / 1000;
                String curr_time_s1 = curr_time1.toString();

                if (profiles.get(position).getMess().equals("Отсутствует..")) {

                    Glide.with(context).load(nophoto)
                            .apply(new RequestOptions()
                                    .signature(new ObjectKey(curr_time_s1))
                                    .fitCenter())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    numberViewHolder3.imageView.setBackgroundResource(R.drawable.nophoto);
                                    Log.d("glide_ex2:", e.getMessage());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }

                            })
                            .into(numberViewHolder3.imageView);
                } else {
                    Log.d("cu_me", curr_mess);
                    // Same path rule as the other-user picture branch, written as one conditional
                    // expression.
                    String file_name2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? context.getExternalCacheDir() + "/debug/" + URLUtil.guessFileName(curr_mess, null, null) : Environment.getExternalStorageDirectory().toString() + "/TiGde/cache/" + URLUtil.guessFileName(curr_mess, null, null);
                    final File url_file2 = new File(file_name2);

                    if (url_file2.exists()) {
                        // Example: binding at second 500 for key k1 uses signature "500k1".
                        Glide.with(context).load(file_name2)
                                .apply(new RequestOptions()
                                        .signature(new ObjectKey(curr_time_s1 + profiles.get(position).getKey()))
                                        .fitCenter())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        numberViewHolder3.imageView.setBackgroundResource(R.drawable.nophoto);
                                        Log.d("glide_ex2:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }

                                })
                                .into(numberViewHolder3.imageView);
                    } else {
                        Log.d("shozanax", file_name2);
                        //  если файла нет в кеше, то скачиваем его и в случае успеха показываем из кеша
                        final String url_file_name = file_name2;
                        // Starts the background download. Only its success callback draws the
                        // picture into this row.
                        new FileLoadingTask(curr_mess, url_file2, new FullScreenVideoActivity2.FileLoadingListener() {
                            @Override
                            public void onBegin() {
                            }

                            @Override
                            public void onEnd() {
                            }

                            @Override
                            public void onSuccess() {
                                // A new second is taken on success. Example: a bind at second 500
                                // whose download finishes at second 503 loads with key "503",
                                // unlike the "500k1" used for an existing file. A row rebound to
                                // another message, or a closed screen, takes no late picture.
                                if (!curr_mess.equals(numberViewHolder3.imageView.getTag()) || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                                Long curr_time1 = System.currentTimeMillis() / 1000;
                                String curr_time_s1 = curr_time1.toString();
                                Glide.with(context).load(url_file_name)
                                        .apply(new RequestOptions()
                                                .signature(new ObjectKey(curr_time_s1))
                                                .fitCenter())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                numberViewHolder3.imageView.setBackgroundResource(R.drawable.nophoto);
                                                Log.d("glide_ex:", e.getMessage());
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }

                                        })
                                        .into(numberViewHolder3.imageView);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Log.d("nax.", error.getMessage() + " / " + url_file_name);

                                numberViewHolder3.imageView.setBackgroundResource(R.drawable.nophoto);
                            }
                        }).execute();
                    }
                }
                break;
            // Another user's video. The row shows a PNG thumbnail from Config2().media_server, and
            // the video itself plays in FullScreenVideoActivity2.
            case 4:
                final NumberViewHolder4 numberViewHolder4 = (NumberViewHolder4) holder;
                numberViewHolder4.linearLayout.setBackgroundResource(R.drawable.messageshape);
                numberViewHolder4.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (profiles.get(position).getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            new ShowPopUp(0, "видео", numberViewHolder4.linearLayout, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });
                // After the permission check, sets the current user's vid_pos to the string "1".
                // It then opens the video screen only when the message has a media file name;
                // otherwise a long toast reports a file problem and nothing opens.
                numberViewHolder4.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkPermissions()) {

                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("vid_pos").setValue("1");

                            if (profiles.get(position).getMedia_file() != null) {
                                Intent intent = new Intent(context, FullScreenVideoActivity2.class);
                                intent.putExtra("curruser", profiles.get(position).getUser());
                                intent.putExtra("currname", "profile_name");
                                intent.putExtra("d_o", profiles.get(position).getD_o());
                                intent.putExtra("video_id", profiles.get(position).getMess());
                                intent.putExtra("vheight", profiles.get(position).getVheight());
                                intent.putExtra("vwidth", profiles.get(position).getVwidth());
                                intent.putExtra("media_file_name", profiles.get(position).getMedia_file());
                                intent.putExtra("mess", profiles.get(position).getMess());
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "Проблемы с файлом!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                //  теги
                numberViewHolder4.VidTitle.setVisibility(View.GONE);
                // The title view is hidden just before this check because the holder may come from
                // a message that had a title. It is shown again only for a non-null, non-empty
                // pic_title, formatted by Functions().GetTitle.
                if (profiles.get(position).getPic_title() != null && profiles.get(position).getPic_title().length() > 0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    numberViewHolder4.VidTitle.setVisibility(View.VISIBLE);
                    numberViewHolder4.VidTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));
                }
                //сссылка на скриншот
                Log.d("scr_img", "https://media-host.example/tg/" + profiles.get(position).getMedia_file() + ".png");
                // Thumbnail name: the media file name, or "novideo" for the placeholder message.
                // It becomes media_server + "/tg/" + name + ".png". Example: media file v7 gives
                // .../tg/v7.png.
                String current_video_id;
                if (profiles.get(position).getMess().equals("Отсутствует..")) {
                    current_video_id = novideo;
                } else {
                    current_video_id = profiles.get(position).getMedia_file();
                }
                // ts never changes for this adapter, so each message keeps one signature across
                // rebinds and Glide can serve the thumbnail from its cache. Example: ts "500" and
                // key "k1" give "500k1". A new adapter starts with a new ts and requests the
                // thumbnail again.
                Glide.with(context).load(new Config2().media_server + "/tg/" + current_video_id + ".png")
                        .apply(new RequestOptions()
                                .signature(new ObjectKey(ts + profiles.get(position).getKey()))
                                .fitCenter())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.d("scr_img2", e.getMessage());
                                numberViewHolder4.videofull.setBackgroundResource(R.drawable.novideo);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .into(numberViewHolder4.videofull);
                break;
            // The signed-in user's own video, on the right. The long-click listener is attached
            // only when the bubble view was found in the layout.
            case 5:
                final NumberViewHolder5 numberViewHolder5 = (NumberViewHolder5) holder;
                if (numberViewHolder5.linearLayout != null) {
                    numberViewHolder5.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (profiles.get(position).getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                new ShowPopUpMess(0, "видео", profiles.get(position).getPage_for_comment(), numberViewHolder5.linearLayout, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                            }
                            return true;
                        }
                    });
                }

                numberViewHolder5.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkPermissions()) {
                            // Tapping a placeholder message writes nothing and opens nothing, even
                            // when permission is granted.
                            if (!profiles.get(position).getMess().equals("Отсутствует..")) {
                                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("vid_pos").setValue("1");

                                if (profiles.get(position).getMedia_file() != null) {
                                    Intent intent = new Intent(context, FullScreenVideoActivity2.class);
                                    intent.putExtra("curruser", profiles.get(position).getUser());
                                    intent.putExtra("currname", "profile_name");
                                    intent.putExtra("d_o", profiles.get(position).getD_o());
                                    intent.putExtra("video_id", profiles.get(position).getMess());
                                    intent.putExtra("vheight", profiles.get(position).getVheight());
                                    intent.putExtra("vwidth", profiles.get(position).getVwidth());
                                    intent.putExtra("media_file_name", profiles.get(position).getMedia_file());
                                    intent.putExtra("mess", profiles.get(position).getMess());
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, "Проблемы с файлом!", Toast.LENGTH_LONG).show();
                                }

                            }
                        }

                    }
                });
                //  теги
                numberViewHolder5.VidTitle.setVisibility(View.GONE);
                if (profiles.get(position).getPic_title() != null && profiles.get(position).getPic_title().length() > 0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    numberViewHolder5.VidTitle.setVisibility(View.VISIBLE);
                    numberViewHolder5.VidTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));
                }
                // current_video_id is the variable declared in the case 4 branch, since all cases
                // of a switch share one scope. It is assigned on both paths here before use.
                if (profiles.get(position).getMess().equals("Отсутствует..")) {
                    current_video_id = novideo;
                } else {
                    current_video_id = profiles.get(position).getMedia_file();
                }

                Glide.with(context).load(new Config2().media_server + "/tg/" + current_video_id + ".png")
                        .apply(new RequestOptions()
                                .signature(new ObjectKey(ts + profiles.get(position).getKey()))
                                .fitCenter())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.d("scr_img2", e.getMessage());
                                numberViewHolder5.videofull.setBackgroundResource(R.drawable.novideo);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .into(numberViewHolder5.videofull);

                break;
            // Another user's YouTube link, where the message text is the video id. Unlike picture
            // and video rows, tapping opens the player without a permission check.
            case 6:
                final NumberViewHolder6 numberViewHolder6 = (NumberViewHolder6) holder;
                numberViewHolder6.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                numberViewHolder6.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the current user's yt_pos to 0 and removes aud_pos before opening
                        // YoutubeActivityMess, so any audio marked current is cleared.
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("yt_pos").setValue(0);
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();
                        Intent intent = new Intent(context, YoutubeActivityMess.class);
                        intent.putExtra("curruser", profiles.get(position).getUser());
                        intent.putExtra("currname", "profile_name");
                        intent.putExtra("d_o", profiles.get(position).getD_o());
                        intent.putExtra("video_id", profiles.get(position).getMess());
                        intent.putExtra("vheight", profiles.get(position).getVheight());
                        intent.putExtra("vwidth", profiles.get(position).getVwidth());
                        // In this intent, media_file_name carries currtime, not a media file name.
                        intent.putExtra("media_file_name", profiles.get(position).getCurrtime());
                        intent.putExtra("mess", profiles.get(position).getMess());
                        context.startActivity(intent);


                    }
                });
                //  теги
                numberViewHolder6.PicTitle.setVisibility(View.GONE);
                if (profiles.get(position).getPic_title() != null && profiles.get(position).getPic_title().length() > 0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    numberViewHolder6.PicTitle.setVisibility(View.VISIBLE);
                    numberViewHolder6.PicTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));
                }
                //  указываем размеры фоток

                final String yt_mess6 = profiles.get(position).getMess();
                // The id becomes the image view's tag. The bitmap callback compares against it so
                // a thumbnail that arrives after the holder was rebound to another message is
                // dropped.
                numberViewHolder6.imageView.setTag(yt_mess6);
                // Loads the public YouTube thumbnail 0.jpg for the trimmed id as a 150 by 150
                // bitmap into a custom target. Glide does not set the view itself; the target
                // draws a watermarked copy.
                Glide.with(context)
                        .asBitmap()
                        .load("https://img.youtube.com/vi/" + profiles.get(position).getMess().trim() + "/0.jpg")
                        .into(new SimpleTarget<Bitmap>(150, 150) { // provide width and height
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (!yt_mess6.equals(numberViewHolder6.imageView.getTag())) {
                                    return;
                                }
                                // BitmapUtils.addWaterMark returns the bitmap that is put into the
                                // view.
                                Bitmap bm = BitmapUtils.addWaterMark(context, resource);
                                numberViewHolder6.imageView.setImageBitmap(bm);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                break;
            // The signed-in user's own YouTube link. It behaves like case 6 and adds an owner-only
            // long-press popup.
            case 7:
                final NumberViewHolder7 numberViewHolder7 = (NumberViewHolder7) holder;
                numberViewHolder7.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                numberViewHolder7.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (profiles.get(position).getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            new ShowPopUpMess(0, "видео", profiles.get(position).getPage_for_comment(), numberViewHolder7.linearLayout, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });


                numberViewHolder7.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same database writes as case 6: yt_pos set to 0 and aud_pos removed,
                        // then the player opens.
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("yt_pos").setValue(0);
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();
                        Intent intent = new Intent(context, YoutubeActivityMess.class);
                        intent.putExtra("curruser", profiles.get(position).getUser());
                        intent.putExtra("currname", "profile_name");
                        intent.putExtra("d_o", profiles.get(position).getD_o());
                        intent.putExtra("video_id", profiles.get(position).getMess());
                        intent.putExtra("vheight", profiles.get(position).getVheight());
                        intent.putExtra("vwidth", profiles.get(position).getVwidth());
                        intent.putExtra("media_file_name", profiles.get(position).getCurrtime());
                        intent.putExtra("mess", profiles.get(position).getMess());
                        context.startActivity(intent);
                    }
                });
                //  теги
                numberViewHolder7.PicTitle.setVisibility(View.GONE);
                if (profiles.get(position).getPic_title() != null && profiles.get(position).getPic_title().length() > 0) {
                    Log.i("tags", profiles.get(position).getPic_title());
                    numberViewHolder7.PicTitle.setVisibility(View.VISIBLE);
                    numberViewHolder7.PicTitle.setText(new Functions().GetTitle(profiles.get(position).getPic_title()));
                }
                //  указываем размеры фоток

                final String yt_mess7 = profiles.get(position).getMess();
                // Tag for the stale-bitmap check, as in case 6.
                numberViewHolder7.imageView.setTag(yt_mess7);
                Glide.with(context)
                        .asBitmap()
                        .load("https://img.youtube.com/vi/" + profiles.get(position).getMess().trim() + "/0.jpg")
                        .into(new SimpleTarget<Bitmap>(150, 150) { // provide width and height
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (!yt_mess7.equals(numberViewHolder7.imageView.getTag())) {
                                    return;
                                }
                                Bitmap bm = BitmapUtils.addWaterMark(context, resource);
                                numberViewHolder7.imageView.setImageBitmap(bm);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                break;
            // The signed-in user's deleted message: the stored text followed by " удалено..", in
            // italics.
            case 8:
                final NumberViewHolder8 numberViewHolder8 = (NumberViewHolder8) holder;
                numberViewHolder8.mess.setText(profiles.get(position).getMess() + " удалено..");
                numberViewHolder8.mess.setTypeface(null, Typeface.ITALIC);
                break;
            // Another user's deleted message, shown the same way. Holders built by the default
            // branch of onCreateViewHolder share this class but never reach this branch.
            case 9:
                final NumberViewHolder9 numberViewHolder9 = (NumberViewHolder9) holder;
                numberViewHolder9.mess.setText(profiles.get(position).getMess() + " удалено..");
                numberViewHolder9.mess.setTypeface(null, Typeface.ITALIC);
                break;
            case 10: //аудио сообщение справо
                // The message text is the audio URL. The row does not play anything itself; it
                // shows a play-state icon and stores the current audio in Firebase on tap.
                final NumberViewHolder10 numberViewHolder10 = (NumberViewHolder10) holder;
                String mess2 = profiles.get(position).getMess();
                numberViewHolder10.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                Long curr_time2 = System.currentTimeMillis() / 1000;
                String curr_time_s2 = curr_time2.toString();

                // Cache path, built by the same rule as for pictures.
                String file_name;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    file_name = context.getExternalCacheDir() + "/debug/" + URLUtil.guessFileName(profiles.get(position).getMess(), null, null);
                } else {
                    file_name = Environment.getExternalStorageDirectory().toString() + "/TiGde/cache/" + URLUtil.guessFileName(profiles.get(position).getMess(), null, null);
                }
                final File url_file = new File(file_name);
                // When the file is missing, a download starts in the background. Every callback is
                // empty, so the row looks the same whether or not the download succeeds.
                if (!url_file.exists()) {
                    new FileLoadingTask(profiles.get(position).getMess(), url_file, new FullScreenVideoActivity2.FileLoadingListener() {
                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void onEnd() {

                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(Throwable error) {
                        }
                    }).execute();
                }

                // The icon is novoice only when aud_act is exactly 0. A null value or any other
                // value, including 1, shows voice. Example: aud_act null gives voice; aud_act 0
                // gives novoice.
                int audio_image2 = R.drawable.novoice;
                if (profiles.get(position).getAud_act() != null && profiles.get(position).getAud_act() == 0) {
                    audio_image2 = R.drawable.novoice;
                } else {
                    audio_image2 = R.drawable.voice;
                }

                Glide.with(context).load(audio_image2)
                        .apply(new RequestOptions()
                                .signature(new ObjectKey(curr_time_s2))
                                .fitCenter())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                numberViewHolder10.mVoice.setBackgroundResource(R.drawable.novoice);
                                Log.d("glide_ex3:", e.getMessage());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .into(numberViewHolder10.mVoice);

                // A tap first draws the voice icon. If aud_act is 1, it is set to 0 in the
                // in-memory Profile, aud_pos is removed and novoice is drawn, which replaces the
                // pending voice load because Glide cancels an earlier request for the same view.
                // Otherwise aud_pos is set to this message's key and voice stays. Example: aud_act
                // 1 becomes 0, the node is removed and the icon shows novoice; aud_act 0 or null
                // stores the key and shows voice.
                numberViewHolder10.ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //  переключили иконку
                        Long curr_time2 = System.currentTimeMillis() / 1000;
                        String curr_time_s2 = curr_time2.toString();
                        int voice_ic = R.drawable.voice;
                        Glide.with(context).load(voice_ic)
                                .apply(new RequestOptions()
                                        .signature(new ObjectKey(curr_time_s2))
                                        .fitCenter())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        numberViewHolder10.mVoice.setBackgroundResource(R.drawable.novoice);
                                        Log.d("glide_ex3:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }

                                })
                                .into(numberViewHolder10.mVoice);


                        if (profiles.get(position).getAud_act() != null && profiles.get(position).getAud_act() == 1) {
                            // Only the local Profile changes here. The list entry keeps 0 until it
                            // is replaced from outside this adapter.
                            profiles.get(position).setAud_act(0);
                            //  глобальная настройка п позиции аудио
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();
                            int novoice_ic = R.drawable.novoice;
                            Glide.with(context).load(novoice_ic)
                                    .apply(new RequestOptions()
                                            .signature(new ObjectKey(curr_time_s2 + profiles.get(position).getKey()))
                                            .fitCenter())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            numberViewHolder10.mVoice.setBackgroundResource(R.drawable.novoice);

                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }

                                    })
                                    .into(numberViewHolder10.mVoice);
                        } else {
                            // aud_pos is a single node per user, so tapping another audio row
                            // later overwrites this key.
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").setValue(profiles.get(position).getKey());


                        }

                    }
                });
                // Owner-only popup labelled as an audio message. Audio rows from other users get
                // no long-press action.
                numberViewHolder10.ll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (profiles.get(position).getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            new ShowPopUpMess(0, "аудио сообщение", profiles.get(position).getPage_for_comment(), numberViewHolder10.ll, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });

                break;
            // Runs the same download, icon choice and tap toggle as case 10, with
            // Functions().GetTime() as every signature and no long-press popup.
            case 11: // аудио сообщение слева
                final NumberViewHolder11 numberViewHolder11 = (NumberViewHolder11) holder;
                numberViewHolder11.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                String file_name3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    file_name3 = context.getExternalCacheDir() + "/debug/" + URLUtil.guessFileName(profiles.get(position).getMess(), null, null);
                } else {
                    file_name3 = Environment.getExternalStorageDirectory().toString() + "/TiGde/cache/" + URLUtil.guessFileName(profiles.get(position).getMess(), null, null);
                }
                final File url_file3 = new File(file_name3);

                //скачиваем файл, если его нет в кеше
                if (!url_file3.exists()) {
                    new FileLoadingTask(profiles.get(position).getMess(), url_file3, new FullScreenVideoActivity2.FileLoadingListener() {
                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void onEnd() {

                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(Throwable error) {
                        }
                    }).execute();
                }

                int audio_image3 = R.drawable.novoice;
                if (profiles.get(position).getAud_act() != null && profiles.get(position).getAud_act() == 0) {
                    audio_image3 = R.drawable.novoice;
                } else {
                    audio_image3 = R.drawable.voice;
                }

                Glide.with(context).load(audio_image3)
                        .apply(new RequestOptions()
                                .signature(new ObjectKey(new Functions().GetTime()))
                                .fitCenter())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                numberViewHolder11.mVoice.setBackgroundResource(R.drawable.novoice);
                                Log.d("glide_ex3:", e.getMessage());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .into(numberViewHolder11.mVoice);


                numberViewHolder11.ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //  переключили иконку

                        int voice_ic = R.drawable.voice;
                        Glide.with(context).load(voice_ic)
                                .apply(new RequestOptions()
                                        .signature(new ObjectKey(new Functions().GetTime()))
                                        .fitCenter())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        numberViewHolder11.mVoice.setBackgroundResource(R.drawable.novoice);
                                        Log.d("glide_ex3:", e.getMessage());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }

                                })
                                .into(numberViewHolder11.mVoice);


                        // Same toggle as case 10: an active message is switched off and its
                        // aud_pos removed; any other state stores this key as current.
                        if (profiles.get(position).getAud_act() != null && profiles.get(position).getAud_act() == 1) {
                            profiles.get(position).setAud_act(0);
                            //  глобальная настройка п позиции аудио
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").removeValue();
                            int novoice_ic = R.drawable.novoice;
                            Glide.with(context).load(novoice_ic)
                                    .apply(new RequestOptions()
                                            .signature(new ObjectKey(new Functions().GetTime()))
                                            .fitCenter())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            numberViewHolder11.mVoice.setBackgroundResource(R.drawable.novoice);

                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }

                                    })
                                    .into(numberViewHolder11.mVoice);
                        } else {
                            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("aud").child("aud_pos").setValue(profiles.get(position).getKey());


                        }

                    }
                });
                break;
            // The signed-in user's audio whose text is the placeholder. No download or icon load
            // happens; the row shows its time, and the owner still gets the popup on a long press.
            case 12://удаленное аудио сообщение справо
                final NumberViewHolder12 numberViewHolder12 = (NumberViewHolder12) holder;
                numberViewHolder12.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                numberViewHolder12.ll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (profiles.get(position).getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            new ShowPopUpMess(0, "аудио сообщение", profiles.get(position).getPage_for_comment(), numberViewHolder12.ll, profiles.get(position).getKey(), profiles.get(position).getMess()).showPopupWindow();
                        }
                        return true;
                    }
                });
                break;
            // Another user's placeholder audio shows only its time and has no listeners.
            case 13://удаленное аудио сообщение слева
                final NumberViewHolder13 numberViewHolder13 = (NumberViewHolder13) holder;
                numberViewHolder13.name.setText(new Functions().getDatatime(profiles.get(position).getCurrtime()));
                break;

            // Type 777 and any other unmapped value bind nothing.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        if ((profiles.get(position).getType() != null) && profiles.get(position).getType().equals("pic")) {
            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())) {
                return 3;
            } else {
                return 2;
            }
        } else if ((profiles.get(position).getType() != null) && profiles.get(position).getType().equals("vid")) {
            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())) {
                return 5;
            } else {
                return 4;
            }
        } else if ((profiles.get(position).getType() != null) && profiles.get(position).getType().equals("yt")) {
            //  ютуб
            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())) {
                return 7;
            } else {
                return 6;
            }
        } else if ((profiles.get(position).getType() != null) && profiles.get(position).getType().equals("aud")) {
            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())) {
                if (profiles.get(position).getMess().equals("Отсутствует..")) {
                    return 12;
                } else {
                    return 10;
                }
            } else {
                if (profiles.get(position).getMess().equals("Отсутствует..")) {
                    return 13;
                } else {
                    return 11;
                }
            }
        } else if ((profiles.get(position).getType() != null) && profiles.get(position).getType().equals("txt")) {
            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())) {
                return 1;
            } else {
                return 0;
            }
        } else if ((profiles.get(position).getType() != null) && profiles.get(position).getType().equals("deleted")) {
            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(profiles.get(position).getUser())) {
                return 8;
            } else {
                return 9;
            }
        } else {
            return 777;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder for another user's text (type 0). ll is the bubble whose background is set on bind.
     */
    class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView mess;
        LinearLayout ll;


        public NumberViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            mess = itemView.findViewById(R.id.mess);
            ll = itemView.findViewById(R.id.chat_left_msg_layout);

        }
    }

    /**
     * Holder for own text (type 1). ll also takes the long press that opens the popup.
     */
    class NumberViewHolder1 extends RecyclerView.ViewHolder {
        TextView name;
        TextView mess;
        LinearLayout ll;


        public NumberViewHolder1(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            mess = itemView.findViewById(R.id.mess);
            ll = itemView.findViewById(R.id.chat_right_msg_layout);

        }
    }

    /**
     * Holder for another user's picture (type 2). linearLayout is a RelativeLayout found by the
     * left bubble id and takes both listeners; imageView carries the URL tag checked by the
     * download callback.
     */
    class NumberViewHolder2 extends RecyclerView.ViewHolder {
        RelativeLayout linearLayout;
        ImageView imageView;
        TextView name;
        TextView PicTitle;

        public NumberViewHolder2(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pic);
            name = itemView.findViewById(R.id.name);
            PicTitle = itemView.findViewById(R.id.pic_title);
            linearLayout = itemView.findViewById(R.id.chat_left_msg_layout);
        }
    }

    /**
     * Holder for own picture (type 3), using the right bubble id.
     */
    class NumberViewHolder3 extends RecyclerView.ViewHolder {
        RelativeLayout linearLayout;
        ImageView imageView;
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
     * Holder for another user's video (type 4). videofull shows the thumbnail and VidTitle the
     * optional title.
     */
    class NumberViewHolder4 extends RecyclerView.ViewHolder {
        TextView name;
        RelativeLayout linearLayout;
        ImageView videofull;
        TextView VidTitle;

        public NumberViewHolder4(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.chat_left_msg_layout);
            videofull = itemView.findViewById(R.id.videoview);
            VidTitle = itemView.findViewById(R.id.vid_title);
        }
    }

    /**
     * Holder for own video (type 5), using the right bubble id.
     */
    class NumberViewHolder5 extends RecyclerView.ViewHolder {
        RelativeLayout linearLayout;
        ImageView videofull;
        TextView name;
        ImageView imageView;
        TextView VidTitle;

        public NumberViewHolder5(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.chat_right_msg_layout);
            videofull = itemView.findViewById(R.id.videoview);
            VidTitle = itemView.findViewById(R.id.vid_title);
        }
    }

    /**
     * Holder for another user's YouTube link (type 6). imageView receives the watermarked bitmap
     * and carries the id tag.
     */
    class NumberViewHolder6 extends RecyclerView.ViewHolder {
        RelativeLayout linearLayout;
        ImageView imageView;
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
     * Holder for own YouTube link (type 7), using the right bubble id.
     */
    class NumberViewHolder7 extends RecyclerView.ViewHolder {
        RelativeLayout linearLayout;
        ImageView imageView;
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
     * Holder for own deleted message (type 8). Only mess is written on bind.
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
     * Holder for another user's deleted message (type 9), and for any view type outside 0 to 13.
     */
    class NumberViewHolder9 extends RecyclerView.ViewHolder {
        TextView mess;
        LinearLayout linearLayout;

        public NumberViewHolder9(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.chat_right_msg_layout);
            mess = itemView.findViewById(R.id.mess);
        }
    }
    //  аудио vh
    class NumberViewHolder10 extends RecyclerView.ViewHolder {
        TextView name;
        TextView mess;
        LinearLayout ll;
        /**
         * mVoice shows the voice or novoice icon chosen from aud_act. ll takes the tap that
         * toggles play state and the owner's long press.
         */
        ImageView mVoice;
        MediaPlayer mPlayer;
        ImageButton playbtn, pausebtn;
        TextView songTime, songName, startTime;
        SeekBar songPrgs;
        int oTime = 0, sTime = 0, eTime = 0, fTime = 5000, bTime = 5000;

        //  handler for threads
        //  инициализируем перемнную списка для получения изменчивого списка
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

    //  аудио vh 11 изнутри
    class NumberViewHolder11 extends RecyclerView.ViewHolder {
        TextView name;
        TextView mess;
        LinearLayout ll;
        /**
         * Same icon and tap roles as in the own-audio holder, on the left bubble.
         */
        ImageView mVoice;

        public NumberViewHolder11(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            mess = itemView.findViewById(R.id.mess);
            ll = itemView.findViewById(R.id.chat_left_msg_layout);
            mVoice = itemView.findViewById(R.id.voice);


        }
    }

    //  удаленное аудио 12
    class NumberViewHolder12 extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout ll;
        ImageView mVoice;

        public NumberViewHolder12(View itemView) {
            super(itemView);

            // Only the bubble and time views are looked up, because binding sets just the time and
            // the long press.
            ll = itemView.findViewById(R.id.chat_right_msg_layout);
            name = itemView.findViewById(R.id.name);


        }
    }

    //  удаленное аудио 13 изнутри
    class NumberViewHolder13 extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout ll;
        ImageView mVoice;

        public NumberViewHolder13(View itemView) {
            super(itemView);

            // Only the bubble and time views are looked up; binding sets only the time.
            ll = itemView.findViewById(R.id.chat_left_msg_layout);
            name = itemView.findViewById(R.id.name);


        }
    }

    //  для манипулирования разрешениями:
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Permissions that checkPermissions requires. The only entry is external-storage write, which
     * guards the picture and video viewers.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
