/*
 * Builds a bottom bar of playback controls over a video and drives a MediaPlayerControl from it.
 * setMediaPlayer and setAnchorView must both be called before show(), which otherwise returns
 * without doing anything. setAnchorView inflates the layout and wires the pause button,
 * full-screen button and seek bar; each handler calls into the player and then refreshes the views
 * through update(). show() attaches the bar to the anchor if it is not attached, refreshes it, and
 * restarts a timer on the main looper whose Runnable calls hide() to detach it again.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Playback controls laid over a video at the bottom of their anchor: play/pause, a seek bar with
 * the current and total time, and a full-screen button. show() shows them for a few seconds.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * The player the controls act on.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Milliseconds the bar stays up after the latest show(). Each show() cancels and reposts the
     * hider, so every tap or finished drag extends the time.
     */
    private static final int SHOW_TIME = 3000;
    private MediaPlayerControl player;
    private ViewGroup anchor;
    private Button pauseButton, fullscreenButton;
    private SeekBar progress;
    private TextView currentTime, endTime;
    /**
     * Bound to the main looper so the hider removes the view on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hider = new Runnable() {
        public void run() {
            hide();
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public void setAnchorView(ViewGroup view) {
        anchor = view;
        // Clears controls inflated by an earlier call, so calling this again does not stack a
        // second bar.
        removeAllViews();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.media_controller, this, true);
        pauseButton = root.findViewById(R.id.pause);
        fullscreenButton = root.findViewById(R.id.fullscreen);
        progress = root.findViewById(R.id.mediacontroller_progress);
        currentTime = root.findViewById(R.id.time_current);
        endTime = root.findViewById(R.id.time);
        pauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                show();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                player.toggleFullScreen();
            }
        });
        // The seek bar works in thousandths of the duration, whatever the video length.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // Maps the 0–1000 value back to milliseconds in long arithmetic. For a
                    // 3,600,000 ms video at value 1000, the product would overflow int, but in
                    // long it gives 3,600,000.
                    player.seekTo((int) ((long) player.getDuration() * value / 1000));
                    update();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                show();
            }
        });
    }

    public void show() {
        if (anchor == null || player == null) {
            return;
        }
        if (getParent() == null) {
            anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        update();
        handler.removeCallbacks(hider);
        handler.postDelayed(hider, SHOW_TIME);
    }

    public void hide() {
        if (anchor != null && getParent() != null) {
            anchor.removeView(this);
        }
    }

    private void update() {
        pauseButton.setText(player.isPlaying() ? "Пауза" : "Играть");
        pauseButton.setEnabled(player.canPause());
        progress.setEnabled(player.canSeekBackward() || player.canSeekForward());
        fullscreenButton.setText(player.isFullScreen() ? "Свернуть" : "Экран");
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (duration > 0) {
            // Skipped while the duration is zero or unknown, so there is no division by it.
            // Position 30,000 of 120,000 ms gives 250.
            progress.setProgress((int) ((long) position * 1000 / duration));
        }
        // Buffer percentage 0–100 is scaled by ten onto the same 0–1000 range.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(time(position));
        endTime.setText(time(duration));
    }

    private static String time(int millis) {
        // Truncates to whole seconds, so 125,400 ms is shown as "2:05".
        int seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
