package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API (not served here): the base of screens that hold a
 * YouTubePlayerView. No video is played.
 */
public class YouTubeBaseActivity extends Activity {
}
