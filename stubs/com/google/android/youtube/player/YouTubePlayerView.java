package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's view. initialize hands the listener a player at
 * once (no service exists here to check the key); getPlayer stands in for the player's on-screen
 * controls. The player plays nothing: it keeps the video it was given and its position, and shows
 * them as text, with whether it is full screen.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private final TextView label;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        addView(label);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    public YouTubePlayer getPlayer() {
        return player;
    }

    private class Player implements YouTubePlayer {
        String videoId;
        int timeMillis;
        boolean fullscreen;
        OnFullscreenListener fullscreenListener;
        PlaybackEventListener playbackListener;

        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        public void loadVideo(String videoId, int timeMillis) {
            cueVideo(videoId, timeMillis);
        }

        public void cueVideo(String videoId, int timeMillis) {
            this.videoId = videoId;
            seek(timeMillis);
        }

        private void seek(int timeMillis) {
            this.timeMillis = timeMillis;
            label.setText(videoId + " " + timeMillis + " ms" + (fullscreen ? ", full screen" : ""));
        }

        public void seekToMillis(int timeMillis) {
            seek(timeMillis);
            if (playbackListener != null) {
                playbackListener.onSeekTo(timeMillis);
            }
        }

        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            seek(timeMillis);
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        public int getCurrentTimeMillis() {
            return timeMillis;
        }

        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
