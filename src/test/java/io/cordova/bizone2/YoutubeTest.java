package io.cordova.bizone2;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** YouTube rows open YoutubeActivity(Mess), which play the row's video id from yt_pos. */
public class YoutubeTest extends AppTest {

    /**
     * mess holds the id with a trailing space. The expected label "dQw4w9WgXcQ 0 ms" has one space
     * before the time, so the screen must hand the id to the player without that space.
     */
    private static Map<String, Object> ytPost(String page) {
        Map<String, Object> m = new HashMap<>();
        m.put("page_for_comment", page); m.put("user", "user2"); m.put("type", "yt");
        m.put("mess", "dQw4w9WgXcQ "); m.put("currtime", "1765900000"); m.put("profile_name", "Борис");
        m.put("pic_title", "Песня"); m.put("d_o", "l");
        return m;
    }

    /** Opens the list screen, taps its first row and starts the screen the tap opened. */
    private static <T extends android.app.Activity> T tapFirstRow(Class<? extends VideoActivity> list, Class<T> opens) throws Exception {
        Intent intent = new Intent().putExtra("curruser", "user2").putExtra("currname", "Борис");
        VideoActivity a = Robolectric.buildActivity(list, intent).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.numbersList);
        // Row 0 is built and bound by hand through the adapter, using its own view type, so the
        // click listener set during binding is attached.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(0));
        rv.getAdapter().bindViewHolder(h, 0);
        h.itemView.performClick();
        idle();
        // Robolectric only records the started intent, so the next screen is built from it by
        // hand, keeping its extras.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(opens.getName(), opened.getComponent().getClassName());
        T screen = Robolectric.buildActivity(opens, opened).setup().get();
        idle();
        return screen;
    }

    private static String shown(android.app.Activity a) {
        return ((TextView) ((YouTubePlayerView) a.findViewById(R.id.youtube_view)).getChildAt(0)).getText().toString();
    }

    @Test
    public void channelRowPlaysFromStartThenResumesFromStoredPosition() throws Exception {
        // The thumbnail is already cached, so the row fetches nothing from YouTube.
        File thumb = new File(RuntimeEnvironment.getApplication().getExternalCacheDir() + "/debug/dQw4w9WgXcQ.jpg");
        // The parent folder is created first, since createNewFile cannot create missing folders.
        thumb.getParentFile().mkdirs();
        thumb.createNewFile();
        put("users/user2/profile_name", "Канал Бориса");
        // A leaf position of 90000 is stored here. Opening from the channel list must reset it to
        // 0, and the player must start at 0 rather than 90000.
        put("users/user1/yt_pos", 90000);
        put("tab_messages/1765900000000", ytPost("user2"));

        YoutubeActivity y = tapFirstRow(VideoActivity.class, YoutubeActivity.class);
        assertEquals(0L, get("users/user1/yt_pos"));
        assertEquals("dQw4w9WgXcQ 0 ms", shown(y));
        assertEquals("Канал Бориса", ((TextView) y.findViewById(R.id.kroshki)).getText().toString());
        assertEquals("Песня", ((TextView) y.findViewById(R.id.descr)).getText().toString());
        assertEquals("0", ((TextView) y.findViewById(R.id.likes)).getText().toString());
        // Each tap on the like button toggles the count: 0, then 1, then back to 0.
        y.findViewById(R.id.like_up3).performClick();
        idle();
        assertEquals("1", ((TextView) y.findViewById(R.id.likes)).getText().toString());
        y.findViewById(R.id.like_up3).performClick();
        idle();
        assertEquals("0", ((TextView) y.findViewById(R.id.likes)).getText().toString());

        // The player's controls: a seek and leaving full screen store the position.
        YouTubePlayer player = ((YouTubePlayerView) y.findViewById(R.id.youtube_view)).getPlayer();
        player.seekToMillis(42000);
        idle();
        assertEquals(42000L, get("users/user1/yt_pos/dQw4w9WgXcQ"));
        player.setFullscreen(true);
        player.seekToMillis(50000);
        // Leaving full screen redraws the label without ", full screen". The position is checked
        // after both the seek and the exit.
        player.setFullscreen(false);
        idle();
        assertEquals(50000L, get("users/user1/yt_pos/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ 50000 ms", shown(y));

        // Reopened with that yt_pos, the screen resumes there.
        YoutubeActivity again = Robolectric.buildActivity(YoutubeActivity.class, y.getIntent()).setup().get();
        idle();
        assertEquals("dQw4w9WgXcQ 50000 ms", shown(again));

        // A comment's notice opening another video starts it at its own start.
        Intent notice = new Intent("MyAction6").putExtra("extra", "user2").putExtra("extra2", "Борис").putExtra("chanal_id", "user2")
                .putExtra("media_file_name", "1765900000001").putExtra("video_id", "otherVideo1");
        // Checks that the manifest's filter for action MyAction6 resolves to YoutubeActivity.
        assertEquals(YoutubeActivity.class.getName(), y.getPackageManager().resolveActivity(notice, 0).activityInfo.name);
        // No position is stored for otherVideo1, so it must start at 0.
        YoutubeActivity other = Robolectric.buildActivity(YoutubeActivity.class, notice.setClass(y, YoutubeActivity.class)).setup().get();
        idle();
        assertEquals("otherVideo1 0 ms", shown(other));
    }

    @Test
    public void chatRowPlaysFullScreenInLandscape() throws Exception {
        // The qualifier is set before any screen is built, so the landscape resources are the ones
        // inflated.
        RuntimeEnvironment.setQualifiers("+land");
        put("tab_messagesPrivate/user1/user2/messages/1765900000000", ytPost("user2"));
        YoutubeActivityMess y = tapFirstRow(VideoActivityMess.class, YoutubeActivityMess.class);
        assertEquals("dQw4w9WgXcQ 0 ms, full screen", shown(y));
        // In landscape the image view must be stretched to the full display width.
        assertEquals(y.getResources().getDisplayMetrics().widthPixels, y.findViewById(R.id.user_image_view).getLayoutParams().width);
    }
}
