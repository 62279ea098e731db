/*
 * Plays one YouTube video, chosen by the video_id extra, and stores the viewer's position for each
 * video in the signed-in user's Firebase record. onCreate reads the launching intent's extras,
 * inflates the layout and starts player initialization, which later calls back
 * onInitializationSuccess or onInitializationFailure. In portrait it also fills in the
 * description, a channel label that opens that channel's VideoActivity, and live like and dislike
 * counts whose icons toggle the user's vote. In landscape those panels are hidden and the player
 * row is stretched to the screen width. Both orientation branches then build a Comments object
 * from the same extras.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class YoutubeActivity extends YouTubeBaseActivity  implements
        YouTubePlayer.OnInitializedListener {
    ArrayList<Profile> list;
    private RecyclerView numbersList;
    private numbersAdapter adapter;
    /**
     * Id and name passed to Comments: taken from the extra/extra2 pair when "extra" is present,
     * otherwise from curruser/currname.
     */
    private String curruser;
    private String currname;
    private FirebaseAuth mAuth;

    private TextView VideoText;

    /**
     * Turns the default display's rotation into a label, and onCreate only tests whether the label
     * is one of the two landscape ones. ROTATION_90 gives LANDSCAPE, while ROTATION_270 and any
     * unexpected value give REVERSE_LANDSCAPE, so only ROTATION_0 and ROTATION_180 count as
     * portrait. The value is a rotation from the display's natural orientation, not a comparison
     * of its width and height.
     */
    public String getScreenOrientation(Context context)
    {
        WindowManager windowManager = (WindowManager)context .getSystemService(Context.WINDOW_SERVICE);

        Display getOrient = windowManager.getDefaultDisplay();
        int orientation = getOrient.getOrientation();
        String orientString = "";
        switch(orientation) {

            case Surface.ROTATION_0:
                orientString = "SCREEN_ORIENTATION_PORTRAIT";
                break;

            case Surface.ROTATION_180:
                orientString = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                break;

            case Surface.ROTATION_270:
                orientString = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                break;

            case Surface.ROTATION_90:
                orientString = "SCREEN_ORIENTATION_LANDSCAPE";
                break;

            default:
                orientString = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                break;
        }
        return orientString;
    }

    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    private DatabaseReference mPostReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is dereferenced directly, so the activity must be started with extras. When
        // "extra" is present, the extra/extra2 pair wins over curruser/currname; otherwise a
        // missing key leaves the field null.
        if (getIntent().getExtras().containsKey("extra")) {

            curruser = getIntent().getExtras().getString("extra");
            currname = getIntent().getExtras().getString("extra2");

        } else {

            curruser = getIntent().getExtras().getString("curruser");
            currname = getIntent().getExtras().getString("currname");

        }


        mAuth = FirebaseAuth.getInstance();
        // The id is only logged here; onInitializationSuccess calls trim() on it, so video_id must
        // be present.
        if (getIntent().getExtras().containsKey("video_id")) {

            Log.i("video_id:",getIntent().getExtras().getString("video_id"));

        }

        // Read once and captured by the listeners below; in portrait chanal_id must be present
        // because it becomes a child path under the users table.
        final String descr = getIntent().getExtras().getString("descr");
        final String chanal_name = getIntent().getExtras().getString("chanal_name");
        final String chanal_id = getIntent().getExtras().getString("chanal_id");




        // The layout must be set before any findViewById. initialize returns at once, and the
        // player arrives later through this class's OnInitializedListener methods.
        setContentView(R.layout.activity_youtube);
        YouTubePlayerView youTubeView = findViewById(R.id.youtube_view);
        youTubeView.initialize(DEVELOPER_KEY, this);
        // A landscape label (rotation 90, 270 or unknown) selects the stripped-down layout;
        // rotation 0 or 180 selects the full one.
        String detected_position = getScreenOrientation(getApplicationContext());
        Boolean lands = false;
        if (detected_position.equals("SCREEN_ORIENTATION_LANDSCAPE") || detected_position.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {


            lands = true;
        } else {

            lands = false;
        }


        if (lands)
        {
            // Landscape: the scroller and rl are hidden, and user_image_view is set to the default
            // display's full pixel width.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;



            ScrollView scr = findViewById(R.id.SCROLLER_ID);
            scr.setVisibility(View.GONE);
            RelativeLayout rl = findViewById(R.id.rl);
            rl.setVisibility(View.GONE);


            LinearLayout user_image_view = findViewById(R.id.user_image_view);
            ViewGroup.LayoutParams layoutParams = user_image_view.getLayoutParams();
            layoutParams.width = width;
            user_image_view.setLayoutParams(layoutParams);

        } else
        {
            TextView desc = findViewById(R.id.descr);
            desc.setText(descr);
            final TextView kroshki = findViewById(R.id.kroshki);
            // Reads the channel owner's record once; its profile_name, when present, replaces the
            // chanal_name extra as the label text. The label changes only when the reply arrives,
            // and a cancelled read leaves the label unchanged.
            DatabaseReference chanal_user = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(chanal_id);
            chanal_user.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild("profile_name")) {
                        kroshki.setText(dataSnapshot.child("profile_name").getValue().toString());
                    }
                    else {
                        kroshki.setText(chanal_name);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Opens VideoActivity for the channel, passing its id and name under the curruser and
            // currname keys.
            kroshki.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent regA = new Intent(getApplicationContext(), VideoActivity.class);
                    regA.putExtra("curruser", chanal_id);
                    regA.putExtra("currname", chanal_name);
                    startActivity(regA);
                }
            });

            // like_up3 and likes handle likes; like_up4 and likes3 handle dislikes.
            final ImageView likeUp3 = findViewById(R.id.like_up3);
            final ImageView likeUp4 = findViewById(R.id.like_up4);
            final TextView likes = findViewById(R.id.likes);
            final TextView dislikes = findViewById(R.id.likes3);

            // get_likes_dislikes keeps a live listener, so when a tap makes set_likes_dislikes
            // change the node, the count refreshes by itself; the click handlers never set any
            // text.
            get_likes_dislikes(dislikes, "dislikes");

            likeUp4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    set_likes_dislikes("dislikes");


                }
            });


            get_likes_dislikes(likes, "likes");

            likeUp3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    set_likes_dislikes("likes");

                }
            });

        }
        // Built in both orientations from the curruser/currname chosen above and the raw extras.
        // Missing vheight or vwidth read as 0 through getInt, and missing strings read as null.
        new Comments(this, getIntent().getExtras().getString("media_file_name"), new Config2().tab_youtubes, curruser, currname, getIntent().getExtras().getString("d_o"), getIntent().getExtras().getString("chanal_name"), getIntent().getExtras().getString("chanal_id"), getIntent().getExtras().getString("video_id"), getIntent().getExtras().getInt("vheight"), getIntent().getExtras().getInt("vwidth"), getIntent().getExtras().getString("mess"), getIntent().getExtras().getString("descr"), "MyAction6");


    }

    /**
     * Toggles the signed-in user's vote at tab_pictures/<media_file_name>/<child>/<uid>. A single
     * read decides: an existing uid entry is removed, and a missing one is set to 1. For example,
     * a first tap on likes writes likes/<uid> = 1 and a second tap removes it. Likes and dislikes
     * are separate children, so one user can hold both. getCurrentUser() is dereferenced, so a
     * signed-in user is required.
     */
    public void set_likes_dislikes(final String child) {
        DatabaseReference set_like = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name"));
        set_like.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChild(child)) {
                    if (dataSnapshot.child(child).hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name")).child(child).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
                    } else {
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name")).child(child).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(1);

                    }
                } else {
                    // The child node does not exist yet, so writing the uid entry creates it.
                    FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name")).child(child).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(1);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Attaches a persistent listener to the same tab_pictures/<media_file_name> node. On every
     * change it writes the number of entries under child into the TextView, or 0 when the child is
     * absent; three voters under likes show "3".
     */
    public void get_likes_dislikes(final TextView likes_main, final String child)
    {
        DatabaseReference get_like = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name"));
        get_like.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChild(child)) {
                    long childrenCount = dataSnapshot.child(child).getChildrenCount();
                    likes_main.setText(String.valueOf(childrenCount));
                } else {
                    likes_main.setText(String.valueOf(0));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Shows the initialization result after a fixed prefix in a long toast; no video is loaded
        // on this path.
        Toast.makeText(this, "Блин!" + result.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Resumes from yt_pos in the signed-in user's record when it is positive, and starts from the
     * beginning otherwise. yt_pos keeps one value per video id.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        // For example, video_id " abc " gives "yt_pos/abc". hasChild and child treat the slash as
        // a nested path, so positions live under yt_pos/<id> in the user record.
        final String yt_pos = "yt_pos/" + getIntent().getExtras().getString("video_id").trim();
        // Needs a signed-in user. The stored value is parsed as int milliseconds, matching what
        // the listeners below write; 95000 resumes at 1:35. A value that is not an integer string
        // makes parseInt throw.
        DatabaseReference us = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        us.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                            if(dataSnapshot.hasChild(yt_pos))
                            {
                                if(Integer.parseInt(dataSnapshot.child(yt_pos).getValue().toString()) > 0)
                                player.loadVideo(getIntent().getExtras().getString("video_id").trim(), Integer.parseInt(dataSnapshot.child(yt_pos).getValue().toString()));
                                else
                                    player.loadVideo(getIntent().getExtras().getString("video_id").trim());


                            }
                            else
                            {

                                player.loadVideo(getIntent().getExtras().getString("video_id").trim());



                            }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Even if the read is cancelled, the video still loads from the start.
                player.loadVideo(getIntent().getExtras().getString("video_id").trim());
            }


        });


        // Every fullscreen change reloads the video at the current time so playback continues. On
        // leaving fullscreen it is then cued at that time, which does not start playback, and the
        // time is saved to yt_pos.
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean fullScreen) {
                player.loadVideo(getIntent().getExtras().getString("video_id").trim(), player.getCurrentTimeMillis());

                if (!fullScreen) {
                    player.cueVideo(getIntent().getExtras().getString("video_id").trim(), player.getCurrentTimeMillis());
                    FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(yt_pos).setValue(player.getCurrentTimeMillis());
                }

            }
        });


        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

            @Override
            public void onBuffering(boolean arg0) {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onSeekTo(int arg0) {
                // Saves the seek target in milliseconds so the next launch resumes there. Only
                // seeks and leaving fullscreen store a position; pausing and stopping save
                // nothing.
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(yt_pos).setValue(arg0);
            }

            @Override
            public void onStopped() {

            }

        });


    }
}
