/*
 * Drives the picture screens end to end. Each test seeds a post shaped as the app stores it,
 * writes a real PNG into the media server's folder, opens the channel or chat list, taps its first
 * picture row, and builds the screen from the intent that tap started. Picture sizes are chosen so
 * the shown drawable's intrinsic size identifies which file was loaded. Likes, comments and
 * replies are checked both in the views and by reading tab_pictures back from the database.
 * Landscape tests read the image matrix after synthetic touches to check fitting, centring and
 * pinch zoom.
 */
package io.cordova.bizone2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture screens opened from picture rows: the picture, the channel's name, likes, port_pic,
 * and the Comments block with commentsAdapter's rows.
 */
public class PictureScreenTest extends AppTest {

    /** Puts a w x h PNG on the media server and returns its address. */
    String picture(String name, int w, int h) throws Exception {
        // Creates an empty ARGB bitmap of the requested size; only its dimensions matter, because
        // they are read back from the shown drawable.
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "media/" + name))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The tests expect the screens to cache the file under the same name it has here, for
        // example debug/p1.png.
        return server.address() + "/tg/" + name;
    }

    /** A picture post by user2, shaped as the app stores it. */
    static Map<String, Object> post(String url, String d_o, int vheight, int vwidth) {
        Map<String, Object> m = new HashMap<>();
        // page_for_comment, user and media_file tie the post to user2's channel and to
        // tab_pictures/mf1, where its likes and comments are read and written.
        m.put("page_for_comment", "user2"); m.put("user", "user2"); m.put("profile_name", "Борис");
        m.put("type", "pic"); m.put("mess", url); m.put("media_file", "mf1"); m.put("pic_title", "Закат");
        // Callers pass d_o "cl" with wider-than-tall sizes and "cp" with taller ones; vheight and
        // vwidth always match the PNG's real pixel size.
        m.put("d_o", d_o); m.put("vheight", vheight); m.put("vwidth", vwidth); m.put("currtime", "1765900000");
        return m;
    }

    /** Opens user2's channel (or, with chat, the chat with user2) and taps its picture row once the
     * row has cached the picture; clearCache removes that copy first, so the screen fetches it. */
    static <T extends Activity> T tapPicture(boolean chat, boolean clearCache, Class<T> opens) throws Exception {
        // setup() runs create, start and resume; idle() then delivers the database reads and image
        // loads begun there.
        T opened = Robolectric.buildActivity(opens, tapRow(chat, clearCache, opens)).setup().get();
        idle();
        return opened;
    }

    /** The intent with which that tap opens the picture screen. */
    static Intent tapRow(boolean chat, boolean clearCache, Class<? extends Activity> opens) throws Exception {
        Intent intent = new Intent().putExtra("curruser", "user2").putExtra("currname", "Б");
        // The chat list reads tab_messagesPrivate/user1/user2/messages, which is why the chat
        // tests seed that path instead of tab_messages.
        Class<? extends VideoActivity> listType = chat ? VideoActivityMess.class : VideoActivity.class;
        Activity list = Robolectric.buildActivity(listType, intent).setup().get();
        idle();
        RecyclerView rv = list.findViewById(R.id.numbersList);
        rv.measure(0, 0);
        // A RecyclerView binds no rows until it is measured and laid out; this box gives row 0 a
        // view holder.
        rv.layout(0, 0, 1080, 2000);
        idle();
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        ImageView rowImage = row.findViewById(R.id.pic);
        // Waiting for the row's drawable lets the row finish downloading and caching the picture
        // before it is tapped.
        await(() -> rowImage.getDrawable() != null);
        if (clearCache) {
            // Emptying the debug cache forces the picture screen to download the file itself.
            for (File f : new File(list.getExternalCacheDir(), "debug").listFiles()) f.delete();
        }
        row.performClick();
        // The started intent is only read from the shadow, not launched, so callers build the
        // screen themselves and can stop it at create().
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    static ImageView shownPicture(Activity screen, int w, int h) throws Exception {
        ImageView image = screen.findViewById(R.id.imageView);
        await(() -> image.getDrawable() != null);
        // An intrinsic size equal to the PNG's size shows that the seeded file itself is
        // displayed.
        assertEquals(w, image.getDrawable().getIntrinsicWidth());
        assertEquals(h, image.getDrawable().getIntrinsicHeight());
        return image;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pictureRowOpensTheScreenWithNameCountsAndVotes() throws Exception {
        put("users/user2/profile_name", "Борис");
        put("tab_messages/1765900000000", post(picture("p1.png", 40, 30), "cl", 30, 40));
        // A dislike from another user, so the counts start at 0 likes and 1 dislike.
        put("tab_pictures/mf1/dislikes/user3", 1);
        FullScreenPictureActivity screen = tapPicture(false, true, FullScreenPictureActivity.class);

        shownPicture(screen, 40, 30);
        File cached = new File(screen.getExternalCacheDir(), "debug/p1.png");
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "media/p1.png").toPath()), Files.readAllBytes(cached.toPath()));
        assertEquals("Борис", text(screen, R.id.kroshki));
        assertEquals("Закат", text(screen, R.id.descr));
        assertEquals("0", text(screen, R.id.likes));
        assertEquals("1", text(screen, R.id.likes3));

        screen.findViewById(R.id.like_up3).performClick();
        idle();
        assertEquals(1L, get("tab_pictures/mf1/likes/user1"));
        assertEquals("1", text(screen, R.id.likes));
        // A second tap on like removes the user's like again, bringing the count back to 0.
        screen.findViewById(R.id.like_up3).performClick();
        idle();
        assertEquals("0", text(screen, R.id.likes));
        // Disliking after the like was withdrawn raises dislikes to 2 and leaves no likes node at
        // all.
        screen.findViewById(R.id.like_up4).performClick();
        idle();
        assertEquals("2", text(screen, R.id.likes3));
        assertNull(get("tab_pictures/mf1/likes"));

        // The channel name above the picture leads back to the channel of the post's owner.
        screen.findViewById(R.id.kroshki).performClick();
        Intent channel = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("user2", channel.getStringExtra("curruser"));
    }

    @Test
    public void cachedPortraitPictureOpensPortPic() throws Exception {
        put("tab_messages/1765900000000", post(picture("p2.png", 30, 60), "cp", 60, 30));
        FullScreenPictureActivity screen = tapPicture(false, false, FullScreenPictureActivity.class);

        ImageView image = shownPicture(screen, 30, 60);
        int s_height = screen.getResources().getDisplayMetrics().heightPixels;
        // In portrait a tall picture is sized to 45% of the screen height, with the width scaled
        // by vwidth/vheight. A screen height of 1000 gives height 450 and width 30*450/60 = 225.
        assertEquals(s_height * 45 / 100, image.getLayoutParams().height);
        assertEquals(30 * (s_height * 45 / 100) / 60, image.getLayoutParams().width);
        image.performClick();
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(port_pic.class.getName(), full.getComponent().getClassName());
        File cached = new File(screen.getExternalCacheDir(), "debug/p2.png");
        // The cached file's path, not the remote address, is handed to port_pic, because the row
        // cached the picture before the tap.
        assertEquals(cached.getPath(), full.getStringExtra("url_file_name"));
        port_pic port = Robolectric.buildActivity(port_pic.class, full).setup().get();
        ImageView shown = port.findViewById(R.id.port_image);
        await(() -> shown.getDrawable() != null);
        // The 30 x 60 picture must still show with a height of twice its width.
        assertEquals(2 * shown.getDrawable().getIntrinsicWidth(), shown.getDrawable().getIntrinsicHeight());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePicturesFillTheHeightCentredAndZoom() throws Exception {
        // The rotation together with the land qualifier puts the screen in its landscape layout.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        put("tab_messages/1765900000000", post(picture("p3.png", 30, 60), "cp", 60, 30));
        FullScreenPictureActivity fetched = tapPicture(false, true, FullScreenPictureActivity.class);
        // the same tap again, now with the picture cached
        FullScreenPictureActivity cached = Robolectric.buildActivity(FullScreenPictureActivity.class, fetched.getIntent()).setup().get();
        for (FullScreenPictureActivity screen : new FullScreenPictureActivity[]{fetched, cached}) {
            ImageView image = shownPicture(screen, 30, 60);
            // In landscape the like and dislike block is hidden.
            assertEquals(View.GONE, screen.findViewById(R.id.like_dislike).getVisibility());
            int s_width = screen.getResources().getDisplayMetrics().widthPixels;
            int s_height = screen.getResources().getDisplayMetrics().heightPixels;

            // The first touch makes the screen apply its fit matrix: scale to fill the height and
            // centre horizontally. On a 1920 x 1080 display a 30 x 60 picture gets scale 1080/60 =
            // 18 and x offset (1920 - 540)/2 = 690.
            touch(image, MotionEvent.ACTION_DOWN, 100, 100);
            assertEquals((float) s_height / 60, values(image)[Matrix.MSCALE_X], 0.001);
            assertEquals((s_width - s_height * 30 / 60) / 2f, values(image)[Matrix.MTRANS_X], 0.001);
            touch(image, MotionEvent.ACTION_MOVE, 100, 150);
            // The fitted picture starts at y offset 0, so a 50 px one-finger drag moves it to 50.
            assertEquals(50, values(image)[Matrix.MTRANS_Y], 0.001);
            // The pointer index is packed into the action's upper bits, making this
            // ACTION_POINTER_DOWN for pointer 1, placed 10 px from the first pointer.
            touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 110, 100);
            touch(image, MotionEvent.ACTION_MOVE, 100, 100, 120, 100);
            assertEquals(3, values(image)[Matrix.MSCALE_X], 0.001);
        }
        // the chat screen, with its picture cached
        put("tab_messagesPrivate/user1/user2/messages/1765900000000", post(picture("p6.png", 60, 120), "cp", 120, 60));
        FullScreenPictureActivityMess chat = tapPicture(true, false, FullScreenPictureActivityMess.class);
        ImageView image = shownPicture(chat, 60, 120);
        int s_width = chat.getResources().getDisplayMetrics().widthPixels;
        int s_height = chat.getResources().getDisplayMetrics().heightPixels;
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals((float) s_height / 120, values(image)[Matrix.MSCALE_X], 0.001);
        assertEquals((s_width - s_height * 60 / 120) / 2f, values(image)[Matrix.MTRANS_X], 0.001);
    }

    static void touch(View view, int action, float... xy) {
        // Coordinates come as x, y pairs, one pair per pointer, and each pointer's id equals its
        // index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The two ones are the x and y precision;
        // the zeros are meta state, buttons, device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static float[] values(ImageView image) {
        float[] f = new float[9];
        // The 3 x 3 matrix as nine floats, indexed by constants such as Matrix.MSCALE_X and
        // MTRANS_X.
        image.getImageMatrix().getValues(f);
        return f;
    }

    @Test
    public void chatPictureRowOpensTheChatScreenWithoutComments() throws Exception {
        Map<String, Object> message = post(picture("p4.png", 40, 30), "cl", 30, 40);
        put("tab_messagesPrivate/user1/user2/messages/1765900000000", message);
        FullScreenPictureActivityMess screen = tapPicture(true, true, FullScreenPictureActivityMess.class);

        shownPicture(screen, 40, 30);
        // A chat picture gets an empty comments container.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.comments)).getChildCount());
    }

    @Test
    public void commentsRepliesAndCommentLikes() throws Exception {
        put("users/user1/profile_name", "Анна");
        put("tab_messages/1765900000000", post(picture("p5.png", 40, 30), "cl", 30, 40));
        FullScreenPictureActivity screen = tapPicture(false, false, FullScreenPictureActivity.class);
        EditText input = screen.findViewById(R.id.comment_input);
        View send = screen.findViewById(R.id.comment_send);
        // Sending with an empty input must write nothing.
        send.performClick();
        idle();
        assertNull(get("tab_pictures/mf1/comments"));
        input.setText("Красиво");
        send.performClick();
        idle();
        Map<String, Object> other = new HashMap<>();
        other.put("user", "user3"); other.put("mess", "Да"); other.put("type", "txt"); other.put("currtime", "1765900100");
        // A comment from user3, who has no profile_name, is later shown under the name n/a.
        put("tab_pictures/mf1/comments/2000", other);

        View first = commentRows(screen).get(0);
        TextView otv = first.findViewById(R.id.otv);
        View otvLayout = first.findViewById(R.id.otv_layout);
        // The reply link toggles its reply box: open, closed, then open again for the reply.
        otv.performClick();
        assertEquals(View.VISIBLE, otvLayout.getVisibility());
        otv.performClick();
        assertEquals(View.GONE, otvLayout.getVisibility());
        otv.performClick();
        ((EditText) first.findViewById(R.id.otv_edit)).setText("Спасибо");
        first.findViewById(R.id.otv_send).performClick();
        idle();
        input.setText("Ещё");
        send.performClick();
        idle();
        // Expected keys: the first comment at 1000, the reply midway to the next comment at 1500,
        // user3's comment at 2000, and the next new comment 1000 past the last, at 3000.
        assertEquals(Arrays.asList("1000", "1500", "2000", "3000"), new ArrayList<>(((Map<?, ?>) get("tab_pictures/mf1/comments")).keySet()));
        Map<?, ?> reply = (Map<?, ?>) get("tab_pictures/mf1/comments/1500");
        assertEquals(Arrays.asList("user1", "txt"), Arrays.asList(reply.get("user"), reply.get("type")));
        // currtime must be a ten-digit Unix time in seconds.
        assertTrue(((String) reply.get("currtime")).matches("\\d{10}"));

        List<View> rows = commentRows(screen);
        assertEquals(4, rows.size());
        // A reply's text is prefixed with @ and the name of the author being answered.
        String[][] shown = {{"Анна", "Красиво"}, {"Анна", "@Анна Спасибо"}, {"n/a", "Да"}, {"Анна", "Ещё"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(shown[i][0], ((TextView) rows.get(i).findViewById(R.id.name)).getText().toString());
            assertEquals(shown[i][1], ((TextView) rows.get(i).findViewById(R.id.mess)).getText().toString());
        }

        // Liking row 2 writes only under that comment's own key and raises only that row's count.
        rows.get(2).findViewById(R.id.like_up).performClick();
        idle();
        assertEquals(1L, get("tab_pictures/mf1/comments/2000/likes/user1"));
        rows = commentRows(screen);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 2 ? "1" : "0", ((TextView) rows.get(i).findViewById(R.id.likes)).getText().toString());
        }
        // A second tap removes the comment like again.
        rows.get(2).findViewById(R.id.like_up).performClick();
        idle();
        assertEquals("0", ((TextView) commentRows(screen).get(2).findViewById(R.id.likes)).getText().toString());
    }

    @Test
    public void commentSendsThePushNoticeThatOpensThePicture() throws Exception {
        // Only user3 has both a subscription to user2 and a device token. user4 has a token but no
        // subscription and user5 the opposite, so only tok3 may be addressed.
        put("users/user3/subscribers/user2", 1);
        put("users/user3/device_token", "tok3");
        put("users/user4/device_token", "tok4");
        put("users/user5/subscribers/user2", 1);
        put("tab_messages/1765900000000", post(picture("p7.png", 40, 30), "cl", 30, 40));
        FullScreenPictureActivity screen = tapPicture(false, false, FullScreenPictureActivity.class);
        ((EditText) screen.findViewById(R.id.comment_input)).setText("Красиво");
        screen.findViewById(R.id.comment_send).performClick();
        // The push is sent off the main thread, so the test polls until the push server has
        // received it.
        await(() -> !push.messages().isEmpty());

        JSONObject message = new JSONObject(push.messages().get(0));
        assertEquals("[\"tok3\"]", message.getJSONArray("registration_ids").toString());
        JSONObject notification = message.getJSONObject("notification");
        // click_action names the intent action the notice opens; the title is the commenter's name
        // and the body is the comment.
        assertEquals(Arrays.asList("MyAction4", "Анна", "Красиво"), Arrays.asList(notification.get("click_action"), notification.get("title"), notification.get("body")));
        JSONObject data = message.getJSONObject("data");
        assertEquals(Arrays.asList("user2", "Борис", "user2", "group", "30"), Arrays.asList(data.get("extra"), data.get("extra2"), data.get("chanal_id"), data.get("activity"), data.get("vheight")));
        // Rebuilds the intent the notice would fire: click_action as its action and every data
        // field as a string extra.
        Intent notice = new Intent(notification.getString("click_action"));
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            notice.putExtra(key, data.getString(key));
        }
        // Resolving proves the manifest maps that action to the picture screen.
        ResolveInfo target = screen.getPackageManager().resolveActivity(notice, 0);
        assertEquals(FullScreenPictureActivity.class.getName(), target.activityInfo.name);
        FullScreenPictureActivity opened = Robolectric.buildActivity(FullScreenPictureActivity.class, notice.setClassName(screen, target.activityInfo.name)).setup().get();
        idle();
        shownPicture(opened, 40, 30);
        assertEquals("Б", text(opened, R.id.kroshki));
        assertEquals("Красиво", ((TextView) commentRows(opened).get(0).findViewById(R.id.mess)).getText().toString());
        ((EditText) opened.findViewById(R.id.comment_input)).setText("Да");
        opened.findViewById(R.id.comment_send).performClick();
        await(() -> push.messages().size() > 1);
        JSONObject second = new JSONObject(push.messages().get(1)).getJSONObject("data");
        // A comment sent from the screen opened by the notice must still carry the picture's
        // height and width in its push data.
        assertEquals(Arrays.asList("30", "40"), Arrays.asList(second.get("vheight"), second.get("vwidth")));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTouchesBeforeThePictureIsShownDoNothing() throws Exception {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        put("tab_messages/1765900000000", post(picture("p8.png", 30, 60), "cp", 60, 30));
        put("tab_messagesPrivate/user1/user2/messages/1765900000000", post(picture("p9.png", 60, 120), "cp", 120, 60));
        // cached pictures, touched while they load
        for (Class<? extends Activity> type : Arrays.asList(FullScreenPictureActivity.class, FullScreenPictureActivityMess.class)) {
            Intent tap = tapRow(type == FullScreenPictureActivityMess.class, false, type);
            // Built with create() only, so the cached picture is not shown yet when the touch
            // arrives, and that touch must be ignored.
            ImageView image = Robolectric.buildActivity(type, tap).create().get().findViewById(R.id.imageView);
            assertNull(image.getDrawable());
            touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        }
        // a fetched picture, touched as soon as the download is in
        put("tab_messages/1765900000000", post(picture("p16.png", 30, 60), "cp", 60, 30));
        // The cache is cleared, so this screen downloads; since it is only created, the test
        // controls when the download's result is handled.
        FullScreenPictureActivity fetched = Robolectric.buildActivity(FullScreenPictureActivity.class, tapRow(false, true, FullScreenPictureActivity.class)).create().get();
        touchBeforeShown(fetched.findViewById(R.id.imageView));
        shownPicture(fetched, 30, 60);
    }

    /** Runs the main thread's tasks one by one until image takes touches, then touches it. */
    static void touchBeforeShown(ImageView image) throws InterruptedException {
        // Steps the main looper one task at a time, sleeping when it is empty so the download can
        // finish, until the screen installs its touch listener. 500 rounds bound the wait.
        for (int i = 0; shadowOf(image).getOnTouchListener() == null; i++) {
            assertTrue(i < 500);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The listener is in place before the drawable is set; that gap is the moment this helper
        // touches.
        assertNull(image.getDrawable());
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
    }

    @Test
    public void chatPictureInPortraitFitsItsOwnSize() throws Exception {
        put("tab_messagesPrivate/user1/user2/messages/1765900000000", post(picture("p10.png", 60, 120), "cp", 120, 60));
        // Only created, so the cached picture is not yet shown when it is touched.
        ImageView loading = Robolectric.buildActivity(FullScreenPictureActivityMess.class, tapRow(true, false, FullScreenPictureActivityMess.class)).create().get().findViewById(R.id.imageView);
        assertNull(loading.getDrawable());
        touch(loading, MotionEvent.ACTION_DOWN, 100, 100);
        put("tab_messagesPrivate/user1/user2/messages/1765900000000", post(picture("p17.png", 60, 120), "cp", 120, 60));
        ActivityController<FullScreenPictureActivityMess> controller = Robolectric.buildActivity(FullScreenPictureActivityMess.class, tapRow(true, true, FullScreenPictureActivityMess.class)).create();
        FullScreenPictureActivityMess fetched = controller.get();
        touchBeforeShown(fetched.findViewById(R.id.imageView));
        // The touch happened while the screen was only created; start, resume and visible then let
        // the picture be shown and fitted.
        controller.start().resume().visible();
        ImageView image = shownPicture(fetched, 60, 120);
        int s_width = fetched.getResources().getDisplayMetrics().widthPixels;
        int s_height = fetched.getResources().getDisplayMetrics().heightPixels;
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // In portrait the chat screen also fits the picture to the screen height: 60 x 120 on a
        // 1080 x 1920 display gives scale 16 and x offset (1080 - 960)/2 = 60.
        assertEquals((float) s_height / 120, values(image)[Matrix.MSCALE_X], 0.001);
        assertEquals((s_width - s_height * 60 / 120) / 2f, values(image)[Matrix.MTRANS_X], 0.001);
    }

    static Map<String, Object> comment(String user, String type, String mess) {
        Map<String, Object> m = new HashMap<>();
        m.put("user", user); m.put("type", type); m.put("mess", mess); m.put("currtime", "1765900100");
        return m;
    }

    @Test
    public void commentRowsShowTheirOwnCommentAndRepliesOverwriteNone() throws Exception {
        put("users/user3/profile_name", "Вера");
        put("tab_messages/1765900000000", post(picture("p11.png", 40, 30), "cl", 30, 40));
        put("tab_pictures/mf1/comments/1000", comment("user3", "txt", "Первый"));
        put("tab_pictures/mf1/comments/1001", comment("user1", "txt", "@Вера Ответ"));
        put("tab_pictures/mf1/comments/2000", comment("user3", "txt", "Второй"));
        Map<String, Object> turned = comment("user3", "pic", picture("p12.png", 20, 10));
        turned.put("d_o", "p"); turned.put("media_source", "g"); turned.put("pic_title", "Поворот");
        put("tab_pictures/mf1/comments/3000", turned);
        // the user's own picture, from a server that answers when the gate opens
        CountDownLatch gate = new CountDownLatch(1);
        // A loopback server on a free port whose handler blocks until the latch opens, so the
        // user's own picture stays loading while other rows change.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached thread pool keeps the blocked handler from holding up other requests to this
        // server.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            try { gate.await(); } catch (InterruptedException e) { }
            byte[] body = Files.readAllBytes(new File(folder.getRoot(), "media/p13.png").toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        // Writes p13.png into the media folder, where the slow server's handler reads it once
        // released; the returned address is not needed.
        picture("p13.png", 40, 30);
        put("tab_pictures/mf1/comments/4000", comment("user1", "pic", "http://127.0.0.1:" + slow.getAddress().getPort() + "/tg/p13.png"));
        ActivityController<FullScreenPictureActivity> controller = Robolectric.buildActivity(FullScreenPictureActivity.class, tapRow(false, false, FullScreenPictureActivity.class)).setup();
        FullScreenPictureActivity screen = controller.get();
        idle();

        // no key is left between 1000 and 1001: the reply takes the next free one
        View first = commentRows(screen).get(0);
        first.findViewById(R.id.otv).performClick();
        ((EditText) first.findViewById(R.id.otv_edit)).setText("Ещё");
        first.findViewById(R.id.otv_send).performClick();
        idle();
        assertEquals(Arrays.asList("1000", "1001", "1002", "2000", "3000", "4000"), new ArrayList<>(((Map<?, ?>) get("tab_pictures/mf1/comments")).keySet()));
        // The first comment keeps its text, so the reply created a new node rather than
        // overwriting one.
        assertEquals("Первый", get("tab_pictures/mf1/comments/1000/mess"));
        assertEquals("@Вера Ещё", get("tab_pictures/mf1/comments/1002/mess"));

        // the row that showed 2000 now shows the reply: a like of 2000 is never written into it
        List<View> rows = commentRows(screen);
        rows.get(3).findViewById(R.id.like_up).performClick();
        // Running tasks one at a time lets the assertion check row 2 after every single callback,
        // not just once the looper is idle.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals("0", ((TextView) rows.get(2).findViewById(R.id.likes)).getText().toString());
        }
        idle();
        assertEquals("1", ((TextView) rows.get(3).findViewById(R.id.likes)).getText().toString());

        // new pictures come before the turned one and the user's own: rows are bound anew
        put("tab_pictures/mf1/comments/2500", comment("user3", "pic", picture("p14.png", 20, 10)));
        String own = picture("p15.png", 20, 10);
        File cache = new File(Environment.getExternalStorageDirectory(), "TiGde/cache");
        cache.mkdirs();
        Files.copy(new File(folder.getRoot(), "media/p15.png").toPath(), new File(cache, "p15.png").toPath());
        put("tab_pictures/mf1/comments/3500", comment("user1", "pic", own));
        rows = commentRows(screen);
        // Row 4 holds key 2500, a plain picture with no rotation and no title; row 5 holds key
        // 3000, with d_o "p", shown rotated 90 degrees with its title.
        assertEquals(0, rows.get(4).findViewById(R.id.pic).getRotation(), 0);
        assertEquals(View.GONE, rows.get(4).findViewById(R.id.pic_title).getVisibility());
        assertEquals(90, rows.get(5).findViewById(R.id.pic).getRotation(), 0);
        assertEquals("Поворот", ((TextView) rows.get(5).findViewById(R.id.pic_title)).getText().toString());
        gate.countDown();
        // Once the gate opens, row 7 (key 4000) must show the 40 x 30 picture.
        await(() -> Math.abs(ratio(commentRows(screen).get(7)) - 40f / 30) < 0.01);
        // Repeated layouts over half a second give any late load the chance to land in the wrong
        // row before the ratios are checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            commentRows(screen);
        }
        slow.stop(0);
        // Row 6 (key 3500) must still show its own 20 x 10 picture, ratio 2, not the delayed 40 x
        // 30 one.
        assertEquals(2f, ratio(commentRows(screen).get(6)), 0.01);
        assertEquals(40f / 30, ratio(commentRows(screen).get(7)), 0.01);

        // a closed screen no longer counts the picture's likes
        controller.destroy();
        put("tab_pictures/mf1/likes/user3", 1);
        // After destroy, a like written to the database must no longer change the likes view.
        assertEquals("0", text(screen, R.id.likes));
    }

    /** Width to height of the picture a row shows, or 0. */
    static float ratio(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.pic)).getDrawable();
        // Returns 0 while nothing is shown, which the waits on ratio treat as not yet loaded.
        return d == null ? 0 : (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
    }

    static List<View> commentRows(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.comments_list);
        // An exact 1080 x 4000 size makes room for every comment row, so each position gets a
        // bound holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        idle();
        List<View> rows = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for rows that were not laid out, so this
        // relies on all rows fitting into the 4000 px height.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }
}
