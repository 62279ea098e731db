/*
 * Plays the YouTube video named by the video_id extra on the activity_youtube_mess layout and
 * resumes from the position stored for that video in the signed-in user's Firebase record.
 * onCreate reads the extras, starts player initialization and, in landscape, widens
 * user_image_view to the screen width; unlike YoutubeActivity, it shows no description, likes or
 * comments. When the player arrives in onInitializationSuccess, it loads the video, sets
 * fullscreen to match the current rotation, and saves the position on seeks and on leaving
 * fullscreen.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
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

public class YoutubeActivityMess extends YouTubeBaseActivity  implements
        YouTubePlayer.OnInitializedListener {
    ArrayList<Profile> list;
    private RecyclerView numbersList;
    private numbersAdapterMess adapter;
    private String curruser;
    private String currname;
    private FirebaseAuth mAuth;

    private TextView VideoText;

    /**
     * Same mapping as in YoutubeActivity: ROTATION_90 is LANDSCAPE, ROTATION_270 and unknown
     * values are REVERSE_LANDSCAPE, so callers treat only ROTATION_0 and ROTATION_180 as portrait.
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

        // Extras are required; extra/extra2 take precedence over curruser/currname when "extra" is
        // present.
        if (getIntent().getExtras().containsKey("extra")) {

            curruser = getIntent().getExtras().getString("extra");
            currname = getIntent().getExtras().getString("extra2");

        } else {

            curruser = getIntent().getExtras().getString("curruser");
            currname = getIntent().getExtras().getString("currname");

        }



        mAuth = FirebaseAuth.getInstance();
        if (getIntent().getExtras().containsKey("video_id")) {

            Log.i("video_id:",getIntent().getExtras().getString("video_id"));

        }



        // The layout must be set before findViewById. initialize returns at once, and the player
        // arrives later through onInitializationSuccess or onInitializationFailure.
        setContentView(R.layout.activity_youtube_mess);
        YouTubePlayerView youTubeView = findViewById(R.id.youtube_view);
        youTubeView.initialize(DEVELOPER_KEY,  this);
        String detected_position = getScreenOrientation(getApplicationContext());
        Boolean lands = false;
        if (detected_position.equals("SCREEN_ORIENTATION_LANDSCAPE") || detected_position.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {


            lands = true;
        } else {

            lands = false;
        }

        if (lands)
        {
            // Landscape only: the view takes the default display's full pixel width, while
            // portrait keeps the layout's own size.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;


            LinearLayout user_image_view = findViewById(R.id.user_image_view);
            ViewGroup.LayoutParams layoutParams = user_image_view.getLayoutParams();
            layoutParams.width = width;
            user_image_view.setLayoutParams(layoutParams);

        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Shows the initialization result in a long toast; no video is loaded on this path.
        Toast.makeText(this, "Блин!" + result.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Resumes from the user's yt_pos when it is positive and starts at zero otherwise. yt_pos
     * keeps one position per video id.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        // For example, video_id " abc " gives the nested path yt_pos/abc. This path requires a
        // signed-in user and a video_id extra.
        final String yt_pos = "yt_pos/" + getIntent().getExtras().getString("video_id").trim();
        DatabaseReference us = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        us.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                if(dataSnapshot.hasChild(yt_pos))
                {
                    // The stored value is int milliseconds: 95000 resumes at 1:35, while 0 or a
                    // negative value plays from the start.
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
                // A cancelled read still loads the video from the start.
                player.loadVideo(getIntent().getExtras().getString("video_id").trim());
            }


        });

        // Orientation is read again when the player arrives, so a rotation after onCreate is taken
        // into account: landscape starts in fullscreen and portrait does not. The fullscreen
        // listener is registered only after this call.
        String detected_position = getScreenOrientation(getApplicationContext());
        Boolean lands = false;
        if (detected_position.equals("SCREEN_ORIENTATION_LANDSCAPE") || detected_position.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {


            lands = true;
        } else {

            lands = false;
        }

        if (!lands)
        {
            player.setFullscreen(false);

        } else
        {
            player.setFullscreen(true);

        }

        // On each change the video reloads at the current time. Leaving fullscreen also cues it
        // there without starting playback and saves that time under yt_pos.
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
                // Stores the seek target in milliseconds for the next launch; pausing and stopping
                // save nothing.
                FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(yt_pos).setValue(arg0);
            }

            @Override
            public void onStopped() {

            }

        });


    }
}
