/*
 * Plays a video from the url_file_name extra with a MediaPlayer drawn on a SurfaceView, sized from
 * four int extras and driven by a VideoControllerView through the MediaPlayerControl methods here.
 * onCreate sizes the surface, registers the surface callback and sets the data source.
 * surfaceCreated then starts asynchronous preparation, and onPrepared hides the progress bar,
 * attaches the controller and starts playback. Tapping the video shows the controller, back and
 * the controller's fullscreen toggle both stop playback and leave the screen, and onDestroy
 * releases the player.
 */
package io.cordova.bizone2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class land_vid extends AppCompatActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {

    MediaPlayer player;
    VideoControllerView controller;
    SurfaceView videoSurface;
    // Set once the data source is in; the first surface then prepares the player, a later one
    // only shows it.
    boolean to_prepare;
    /**
     * Whether playback was running at the last onPause; onResume reads it.
     */
    boolean resume_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_vid);
        // Missing extras read as 0 through getInt.
        Integer sf_h = getIntent().getExtras().getInt("sf_h");
        Integer sf_w = getIntent().getExtras().getInt("sf_w");
        Integer sf_h2 = getIntent().getExtras().getInt("sf_h2");
        Integer sf_w2 = getIntent().getExtras().getInt("sf_w2");

        Log.d("allparams:" , sf_h + " / " + sf_w + " / " + sf_h2 + " / " + sf_w2);


        videoSurface = findViewById(R.id.videoSurface);
        SurfaceHolder videoHolder = videoSurface.getHolder();

        int height, width;
        // Scaled case. With sf_w 1080, sf_h 1920, sf_h2 720 and sf_w2 1280, height = 1030, koff =
        // 72000 / 1030 = 69 in integer math, and width = 128000 / 69 = 1855. Since 1855 does not
        // exceed sf_h, the size is 1855 x 1030. koff is a whole-percent scale, so the width is
        // only approximate.
        if (sf_w > sf_h2 && sf_h > sf_w2) {
            height = sf_w - 50;
            int koff = (sf_h2 * 100) / height;
            width = (sf_w2 * 100) / koff;

            // If the scaled width would exceed sf_h, fall back to sf_w2 x sf_h2 unscaled.
            if (width > sf_h) {
                height = sf_h2;
                width = sf_w2;
            }

            Log.d("new_sizes:" , koff + " / " + sf_h + " / " + sf_w + " / " + sf_h2 + " / " + sf_w2);


        } else if (sf_w <= sf_h2) {
            // sf_h2 already fits within sf_w, so sf_w2 x sf_h2 is used as given.
            Log.d("razmer_ek:" , sf_h + " / " + sf_w + " / " + sf_h2 + " / " + sf_w2);
            height = sf_h2;
            width = sf_w2;

        } else {
            Log.d("erazmer_ek:" , sf_h + " / " + sf_w + " / " + sf_h2 + " / " + sf_w2);
            // Remaining case, sf_w > sf_h2 but sf_h <= sf_w2: height becomes sf_w and width keeps
            // the sf_w2 : sf_h ratio. For example, 1080, 1920 and 2000 give width 1080 * 2000 /
            // 1920 = 1125.
            height = sf_w;
            width = (sf_w * sf_w2) / (sf_h);
            Log.d("nerazmer_ek:" , height + " / " + width);
        }

        // Arguments are width first, then height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        videoSurface.setLayoutParams(layoutParams);
        videoSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.show();
            }
        });
        // surfaceCreated runs only once the view is attached, after onCreate returns, so player is
        // assigned by then.
        videoHolder.addCallback(this);

        player = new MediaPlayer();
        controller = new VideoControllerView(this);
        String url_file_name = getIntent().getExtras().getString("url_file_name");

        // to_prepare is set only when the data source is accepted. If one of the caught exceptions
        // occurs, the player is never prepared and the progress bar is never hidden.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(this, Uri.parse(url_file_name));
            player.setOnPreparedListener(this);
            to_prepare = true;
        }
        catch (IllegalArgumentException e) { e.printStackTrace(); }
        catch (SecurityException e) { e.printStackTrace(); }
        catch (IllegalStateException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The display is re-attached on every new surface, such as after returning to the screen,
        // while prepareAsync runs only for the first surface.
        player.setDisplay(surfaceHolder);

        if (to_prepare) {
            to_prepare = false;
            player.prepareAsync();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }


    // Implement MediaPlayer.OnPreparedListener

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        // Runs when prepareAsync completes; the controller gets its player and anchor only from
        // this point.
        ProgressBar pr = findViewById(R.id.progressBar3);
        pr.setVisibility(View.GONE);

        controller.setMediaPlayer(this);
        controller.setAnchorView(findViewById(R.id.videoSurfaceContainer));


        player.start();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public void start() {
        player.start();
    }



    @Override
    public void onBackPressed()
    {

        // Playback is stopped before leaving; the player itself is released in onDestroy.
        if (player.isPlaying()) {
            player.stop();
        }

        super.onBackPressed();
    }

    // Playing stops while the screen is hidden and goes on when it is back.
    @Override
    protected void onPause() {
        super.onPause();
        resume_play = player.isPlaying();
        if (resume_play) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resume_play) {
            player.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause always runs before onDestroy, so nothing touches the player after it is released
        // here.
        player.release();
    }

    /**
     * Always reported as fullscreen, so the toggle below leaves the screen instead of resizing it.
     */
    @Override
    public boolean isFullScreen() { return true; }

    @Override
    public void toggleFullScreen()
    {

        // Acts like back: stops playback if it is running, then finishes through the activity's
        // back handling.
        if (player.isPlaying()) {
            player.stop();
        }


        super.onBackPressed();
    }

    // Implement VideoControllerView.MediaPlayerControl

    @Override
    public boolean canPause() {
        // Pausing and seeking in both directions are always allowed.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported; 0 is returned however much has loaded.
        return 0;
    }
}
