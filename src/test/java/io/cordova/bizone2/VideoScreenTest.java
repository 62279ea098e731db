/*
 * Follows a video post from its row through FullScreenVideoActivity2, which downloads the file
 * into the external cache's debug folder or finds it there, then starts land_vid with the path and
 * sizes. land_vid plays the file with a MediaPlayer on a SurfaceView. Robolectric gives no real
 * surface or media, so the tests register media info or an exception for each file's data source
 * and call the surface holder's callbacks by hand. They check the fetch and its failure, the sizes
 * passed on, the on-screen controller, and the player's state through seek, pause, lifecycle
 * changes and release.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video row opens FullScreenVideoActivity2, which caches the file and opens land_vid. */
public class VideoScreenTest extends AppTest {

    /** Stores a "vid" post of user2 in user1's channel and taps its row; returns the intent it opened. */
    private Intent tapVideoRow(String mess) {
        // Fields the video row and the full-screen screen read; vheight 240 and vwidth 320 reach
        // land_vid as sf_h2 and sf_w2.
        Map<String, Object> m = new HashMap<>();
        m.put("page_for_comment", "user1"); m.put("user", "user2"); m.put("type", "vid");
        m.put("mess", mess); m.put("currtime", "1765900000"); m.put("profile_name", "Борис");
        m.put("media_file", "v1"); m.put("vheight", 240); m.put("vwidth", 320); m.put("d_o", "l");
        put("tab_messages/1765900000000", m);
        Intent intent = new Intent().putExtra("curruser", "user1").putExtra("currname", "Анна");
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.numbersList);
        // Creates and binds a holder for position 0 directly through the adapter instead of laying
        // the list out; the click goes to the whole item view.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(0));
        rv.getAdapter().bindViewHolder(h, 0);
        h.itemView.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity2.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    private static File cached(Context a, String name) {
        // The folder FullScreenVideoActivity2 caches into, as the url_file_name check below
        // confirms.
        return new File(a.getExternalCacheDir() + "/debug/" + name);
    }

    @Test
    public void videoRowFetchesTheFileAndPlaysItWithControls() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5};
        // Files in the media folder are what the server hands out under /tg/, so these five bytes
        // become the body of /tg/v1.mp4.
        Files.write(new File(folder.getRoot(), "media/v1.mp4").toPath(), bytes);
        Intent opened = tapVideoRow(server.address() + "/tg/v1.mp4");

        final FullScreenVideoActivity2 f = Robolectric.buildActivity(FullScreenVideoActivity2.class, opened).setup().get();
        // The progress bar shows while the download runs.
        assertEquals(View.VISIBLE, f.findViewById(R.id.progressBarFV).getVisibility());
        // The download runs in the background; land_vid starts only once the file is cached.
        await(() -> shadowOf(f).peekNextStartedActivity() != null);
        Intent land = shadowOf(f).getNextStartedActivity();
        assertEquals(land_vid.class.getName(), land.getComponent().getClassName());
        File file = cached(f, "v1.mp4");
        assertEquals(file.getPath(), land.getStringExtra("url_file_name"));
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // sf_h and sf_w carry the screen's pixels, sf_h2 and sf_w2 the video's height and width
        // from the post.
        assertEquals(f.getResources().getDisplayMetrics().heightPixels, land.getIntExtra("sf_h", -1));
        assertEquals(f.getResources().getDisplayMetrics().widthPixels, land.getIntExtra("sf_w", -1));
        assertEquals(240, land.getIntExtra("sf_h2", -1));
        assertEquals(320, land.getIntExtra("sf_w2", -1));
        assertTrue(f.isFinishing());

        Uri uri = Uri.parse(file.getPath());
        // Registers a 65000 ms duration for the cached path, the data source land_vid uses, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(65000, 0));
        land_vid v = Robolectric.buildActivity(land_vid.class, land).setup().get();
        SurfaceView surface = v.findViewById(R.id.videoSurface);
        // 320x470 screen, 320x240 video: height 320-50, koff 24000/270 = 88, width 32000/88.
        assertEquals(363, surface.getLayoutParams().width);
        assertEquals(270, surface.getLayoutParams().height);
        // Robolectric creates no surfaces, so each registered callback is told the surface exists,
        // which lets the player start.
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            c.surfaceCreated(holder);
        }
        idle();
        ShadowMediaPlayer player = shadowOf(v.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.GONE, v.findViewById(R.id.progressBar3).getVisibility());

        // A tap on the surface attaches the controller, which shows the 65000 ms duration as 1:05.
        surface.performClick();
        ViewGroup container = v.findViewById(R.id.videoSurfaceContainer);
        assertNotNull(v.controller.getParent());
        assertEquals("1:05", ((TextView) container.findViewById(R.id.time)).getText().toString());
        SeekBar bar = container.findViewById(R.id.mediacontroller_progress);
        // Moving the bar to 500 seeks to 32500 ms, half of 65000, consistent with a bar scale of
        // 1000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        idle();
        assertEquals(32500, v.player.getCurrentPosition());
        Button pause = container.findViewById(R.id.pause);
        assertEquals("Пауза", pause.getText().toString());
        pause.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals("Играть", pause.getText().toString());
        // After four seconds without touches the controller is detached again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(v.controller.getParent());

        surface.performClick();
        // The fullscreen button finishes land_vid.
        container.findViewById(R.id.fullscreen).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void unfetchableVideoSaysSoAndCachedVideoNeedsNoFetch() throws Exception {
        final FullScreenVideoActivity2 f = Robolectric.buildActivity(FullScreenVideoActivity2.class,
                tapVideoRow(server.address() + "/tg/missing.mp4")).setup().get();
        // A file the server lacks: the status text and a toast give the same message, the spinner
        // hides, nothing starts and no partial file stays in the cache.
        await(() -> "Не удалось загрузить видео".equals(((TextView) f.findViewById(R.id.video_status)).getText().toString()));
        assertEquals("Не удалось загрузить видео", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, f.findViewById(R.id.progressBarFV).getVisibility());
        assertNull(shadowOf(f).getNextStartedActivity());
        assertFalse(cached(f, "missing.mp4").exists());

        // A file already in the cache is played at once, without the server.
        File file = cached(f, "old.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{7});
        FullScreenVideoActivity2 g = Robolectric.buildActivity(FullScreenVideoActivity2.class,
                new Intent().putExtra("video_id", "http://127.0.0.1:1/tg/old.mp4").putExtra("vheight", 1).putExtra("vwidth", 2)).setup().get();
        Intent land = shadowOf(g).getNextStartedActivity();
        assertEquals(file.getPath(), land.getStringExtra("url_file_name"));
    }

    @Test
    public void videoPausesAwayFromTheScreenGoesOnWhenBackAndIsReleasedWhenLeft() throws Exception {
        // A cached video, played; the user goes home and comes back, then leaves.
        File file = cached(RuntimeEnvironment.getApplication(), "home.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{7});
        // Prepares the shadow player for the cached path before land_vid opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ActivityController<land_vid> screen = landVid("home.mp4");
        ShadowMediaPlayer player = shadowOf(screen.get().player);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // From here any call invalid in the player's current state fails the test, so leaving and
        // returning must use legal transitions.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Leaving the screen and destroying the surface must leave the player paused, not stopped
        // or released.
        screen.pause().stop();
        surface(screen.get(), false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // Coming back and recreating the surface resumes play.
        screen.restart().start().resume();
        surface(screen.get(), true);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        screen.get().onBackPressed();
        // Back and full teardown must release the player into END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        // A cached file that can no longer be read leaves the player unprepared, with no crash.
        File gone = cached(RuntimeEnvironment.getApplication(), "gone.mp4");
        // The debug folder already exists from the first part, so no mkdirs is needed.
        Files.write(gone.toPath(), new byte[]{7});
        // Makes setting this path as data source throw; land_vid must survive and leave the player
        // IDLE.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(gone.getPath())), new IOException("unreadable"));
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(landVid("gone.mp4").get().player).getState());
    }

    /** Opens land_vid as the video screen does for the cached file name, and shows its surface. */
    private static ActivityController<land_vid> landVid(String name) {
        // With the file already cached, FullScreenVideoActivity2 starts land_vid during setup, so
        // its next started intent exists at once.
        FullScreenVideoActivity2 f = Robolectric.buildActivity(FullScreenVideoActivity2.class,
                new Intent().putExtra("video_id", "http://127.0.0.1:1/tg/" + name).putExtra("vheight", 240).putExtra("vwidth", 320)).setup().get();
        ActivityController<land_vid> screen = Robolectric.buildActivity(land_vid.class, shadowOf(f).getNextStartedActivity()).setup();
        surface(screen.get(), true);
        return screen;
    }

    private static void surface(land_vid v, boolean created) {
        SurfaceView surface = v.findViewById(R.id.videoSurface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Iterates an array copy of the callbacks, so the loop does not depend on the holder's
        // list while callbacks run.
        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            if (created) {
                c.surfaceCreated(holder);
            } else {
                c.surfaceDestroyed(holder);
            }
        }
        // Idles so work the callbacks posted has run before the caller checks the player.
        idle();
    }
}
