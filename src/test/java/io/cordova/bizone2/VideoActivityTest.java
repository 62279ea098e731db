/*
 * Tests the channel screen and supplies the helpers the private chat tests import. The helpers
 * store messages in the fields the screen reads, start a screen with the curruser and currname
 * extras, lay the RecyclerView out so every row exists, and tap or long-press a row's bubble,
 * returning the next started intent or the latest popup. The tests check which rows a channel
 * shows and with which view types, what each tap opens, sending, editing and deleting, picture
 * caching, the button intents, and how FileLoadingTask reports a download that is cut short.
 */
package io.cordova.bizone2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The channel screen: VideoActivity, numbersAdapter, ShowPopUp, FileLoadingTask. */
public class VideoActivityTest extends AppTest {

    /**
     * Audio text that putEveryType stores for its last kind; those rows bind as view types 12 and
     * 13, unlike linked audio.
     */
    static final String MISSING = "Отсутствует..";

    /** A message as Messpriv stores it, sent five minutes ago. */
    static Map<String, Object> mess(String page, String user, String type, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("page_for_comment", page);
        m.put("user", user);
        m.put("name", user);
        m.put("profile_name", user.equals("user1") ? "Анна" : "Борис");
        m.put("type", type);
        m.put("mess", text);
        // media_file is f_ plus the type, e.g. f_pic, which the tap tests expect back in
        // media_file_name.
        m.put("media_file", "f_" + type);
        m.put("pic_title", "подпись");
        // currtime is a string of seconds, not milliseconds, set 300 seconds back so rows read as
        // five minutes ago.
        m.put("currtime", String.valueOf(System.currentTimeMillis() / 1000 - 300));
        return m;
    }

    /** Stores under prefix/<key> one own and one other message (user1, user2) of every row type; returns their keys in order. */
    static List<String> putEveryType(String prefix, String page, long firstKey) {
        // Seven kinds, including deleted and two audio variants; the media links are fixed
        // loopback URLs rather than the test server's address.
        String[][] kinds = {{"txt", "текст"}, {"pic", "http://127.0.0.1:9/tg/p.png"}, {"vid", "http://127.0.0.1:9/tg/v.mp4"},
                {"yt", "ytid"}, {"deleted", "фото"}, {"aud", "http://127.0.0.1:9/tg/a.mp3"}, {"aud", MISSING}};
        List<String> keys = new ArrayList<>();
        for (String[] kind : kinds) {
            for (String user : new String[]{"user1", "user2"}) {
                // The key is firstKey plus the count already stored, so keys run from firstKey to
                // firstKey+13 and a key's index in the list equals its row position when nothing
                // else sorts between them.
                String key = String.valueOf(firstKey + keys.size());
                put(prefix + "/" + key, mess(page, user, kind[0], kind[1]));
                keys.add(key);
            }
        }
        return keys;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the lifecycle up to resumed; idling afterwards lets data callbacks posted
        // during start bind before the caller asserts.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static Intent channel(String user, String name) {
        // Extras both screens read for the owner's id and display name.
        return new Intent().putExtra("curruser", user).putExtra("currname", name);
    }

    /** Lays the list out tall enough for every row; returns the rows in order. */
    static List<RecyclerView.ViewHolder> rows(VideoActivity activity) {
        // Idles first so pending list updates reach the adapter before layout.
        idle();
        RecyclerView list = activity.numbersList;
        // An exact 100000-pixel height lets RecyclerView lay out all rows as children, so child
        // order equals adapter order; a screen-sized height would hold only the first few.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildViewHolder(list.getChildAt(i)));
        }
        return rows;
    }

    static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** The row's bubble, which carries the tap and long-press handlers. */
    static View bubble(RecyclerView.ViewHolder row) {
        View left = row.itemView.findViewById(R.id.chat_left_msg_layout);
        // Each row lays out either a left or a right bubble; the left one is tried first.
        return left != null ? left : row.itemView.findViewById(R.id.chat_right_msg_layout);
    }

    static int[] types(List<RecyclerView.ViewHolder> rows) {
        int[] types = new int[rows.size()];
        for (int i = 0; i < types.length; i++) types[i] = rows.get(i).getItemViewType();
        return types;
    }

    static Intent tap(Activity activity, RecyclerView.ViewHolder row) {
        // Idling after the click lets handlers that post work finish; the result is null when the
        // tap started no activity.
        bubble(row).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static PopupWindow longPress(RecyclerView.ViewHolder row) {
        bubble(row).performLongClick();
        // The popup is not reachable from the row, so it is taken as the latest popup the
        // application shadow recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void channelShowsItsPostsOfEveryTypeAndRowTapsOpenTheirViewers() {
        // The channel owner is user1, and keys 0-13 hold the 14 messages of putEveryType.
        List<String> keys = putEveryType("tab_messages", "user1", 1765900000000L);
        // A post whose page_for_comment is user2, under an earlier key; since row 0 is still
        // keys.get(0) and there are 14 rows, the channel filters it out.
        put("tab_messages/1765800000000", mess("user2", "user1", "txt", "пост в чужом канале"));
        // Marks user2's linked audio post as playing and gives the user a stored position, for the
        // two taps below.
        put("tab_messages/" + keys.get(11) + "/aud_act", 1);
        put("users/user1/aud/aud_pos", "1765000000000");
        VideoActivity activity = start(VideoActivity.class, channel("user1", "Анна"));
        List<RecyclerView.ViewHolder> rows = rows(activity);

        assertEquals(keys.get(0), activity.list.get(0).getKey());
        assertEquals("[1, 0, 3, 2, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13]", Arrays.toString(types(rows)));
        assertEquals("текст", text(rows.get(1), R.id.mess));
        assertEquals("5 мин. назад", text(rows.get(1), R.id.cdata));
        // Other authors' rows join profile name and relative time in name; own text rows show only
        // the time in cdata.
        assertEquals("Борис, 5 мин. назад", text(rows.get(3), R.id.name));
        assertEquals("подпись", text(rows.get(3), R.id.pic_title));
        assertEquals("фото удалено..", text(rows.get(9), R.id.mess));

        Intent picture = tap(activity, rows.get(3));
        assertEquals(FullScreenPictureActivity.class.getName(), picture.getComponent().getClassName());
        // The picture viewer receives the channel id as chanal_id, the post's author as curruser,
        // the raw link as video_id and activity group.
        assertEquals("user1", picture.getStringExtra("chanal_id"));
        assertEquals("user2", picture.getStringExtra("curruser"));
        assertEquals("group", picture.getStringExtra("activity"));
        assertEquals("http://127.0.0.1:9/tg/p.png", picture.getStringExtra("video_id"));
        Intent video = tap(activity, rows.get(5));
        assertEquals(FullScreenVideoActivity2.class.getName(), video.getComponent().getClassName());
        assertEquals("f_vid", video.getStringExtra("media_file_name"));
        Intent youtube = tap(activity, rows.get(7));
        assertEquals(YoutubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("ytid", youtube.getStringExtra("video_id"));
        // The YouTube screen gets the post's currtime in media_file_name.
        assertEquals(activity.list.get(7).getCurrtime(), youtube.getStringExtra("media_file_name"));

        // The first tap on the row marked aud_act 1 leaves no position stored; the second tap
        // stores the row's key.
        tap(activity, rows.get(11));
        assertNull(get("users/user1/aud/aud_pos"));
        tap(activity, rows.get(11));
        assertEquals(keys.get(11), get("users/user1/aud/aud_pos"));
    }

    @Test
    public void sentTextAppearsAsANewOwnRowAndAnEmptyOneSendsNothing() {
        put("users/user1/profile_name", "Анна");
        VideoActivity activity = start(VideoActivity.class, channel("user2", "Борис"));
        // An empty input sends nothing, so tab_messages is never created.
        activity.findViewById(R.id.send).performClick();
        idle();
        assertNull(get("tab_messages"));

        activity.VideoText.setText("Привет, Борис");
        activity.findViewById(R.id.send).performClick();
        List<RecyclerView.ViewHolder> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getItemViewType());
        assertEquals("Привет, Борис", text(rows.get(0), R.id.mess));
        assertEquals("", activity.VideoText.getText().toString());
        // An own post in another user's channel: page_for_comment is the channel owner user2 and
        // user the signed-in author user1.
        @SuppressWarnings("unchecked")
        Map<String, Object> stored = (Map<String, Object>) get("tab_messages/" + activity.list.get(0).getKey());
        assertEquals("user2", stored.get("page_for_comment"));
        assertEquals("user1", stored.get("user"));
        assertEquals("txt", stored.get("type"));
    }

    @Test
    public void popupEditChangesTheRowAndDeleteTurnsItIntoADeletedRow() {
        // An own text post in the own channel, so the long-press popup offers edit and delete.
        put("tab_messages/1765900000000", mess("user1", "user1", "txt", "было"));
        VideoActivity activity = start(VideoActivity.class, channel("user1", "Анна"));
        RecyclerView.ViewHolder row = rows(activity).get(0);
        View popup = longPress(row).getContentView();
        popup.findViewById(R.id.change_mess).performClick();
        ((TextView) popup.findViewById(R.id.edit_mess)).setText("стало");
        popup.findViewById(R.id.change_btn).performClick();
        assertEquals("стало", text(rows(activity).get(0), R.id.mess));

        longPress(rows(activity).get(0)).getContentView().findViewById(R.id.del_mess).performClick();
        row = rows(activity).get(0);
        // Deleting turns the row into view type 8 and its text into the deleted-message label,
        // while the stored type becomes deleted.
        assertEquals(8, row.getItemViewType());
        assertEquals("сообщение удалено..", text(row, R.id.mess));
        assertEquals("deleted", get("tab_messages/1765900000000/type"));
    }

    @Test
    public void pictureRowDownloadsItsFileIntoTheCacheAndAMissingOneLeavesNone() throws Exception {
        // Only this array's length is compared with the cached copy.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
        Files.write(new File(folder.getRoot(), "media/x.png").toPath(), png);
        // Row 0 points at a file the test server serves, row 1 at a name it has no file for.
        put("tab_messages/1765900000000", mess("user1", "user2", "pic", server.address() + "/tg/x.png"));
        put("tab_messages/1765900000001", mess("user1", "user1", "pic", server.address() + "/tg/gone.png"));
        VideoActivity activity = start(VideoActivity.class, channel("user1", "Анна"));
        rows(activity);
        File cache = new File(activity.getExternalCacheDir(), "debug");
        // Polls until every byte is written, since the download runs off the main thread.
        await(() -> new File(cache, "x.png").length() == png.length);
        // The failed row 1 still ends up with a background on its picture view, but with no cache
        // file.
        await(() -> rows(activity).get(1).itemView.findViewById(R.id.pic).getBackground() != null);
        assertFalse(new File(cache, "gone.png").exists());
    }

    @Test
    public void buttonsOpenTheMediaScreensAndTheChatWithTheOwnerFromANotificationIntent() {
        // This intent names the owner through extra and extra2 instead of curruser and currname;
        // every button below must still pass user2 and Борис on.
        VideoActivity activity = start(VideoActivity.class, new Intent().putExtra("extra", "user2").putExtra("extra2", "Борис"));
        int[] buttons = {R.id.load_picture, R.id.load_video, R.id.open_chat};
        Class<?>[] screens = {MediaLoadPictureActivity.class, MediaLoadVideoActivity.class, VideoActivityMess.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("user2", opened.getStringExtra("curruser"));
            assertEquals("Борис", opened.getStringExtra("currname"));
            // Only the two media buttons also name the calling screen and tab.
            if (i < 2) {
                assertEquals("VideoActivity", opened.getStringExtra("curractivity"));
                assertEquals("tab_messages", opened.getStringExtra("currtab"));
            }
        }
    }

    @Test
    public void aDownloadCutShortReportsFailureOnTheMainThreadAndLeavesNoFile() throws Exception {
        // A random loopback port with backlog 1; one connection is enough for the single request.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = socket.accept()) {
                OutputStream out = s.getOutputStream();
                // Declares a chunk of hex 400, that is 1024 bytes, but sends only 300, then the
                // try block closes the socket, so the body ends early.
                out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n" + "x".repeat(300)).getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception ignored) {
            }
        }).start();
        File file = new File(folder.getRoot(), "cache/cut.png");
        List<String> calls = new ArrayList<>();
        // Records each listener call in order; onFailure also records whether it ran on the main
        // looper.
        new FileLoadingTask("http://127.0.0.1:" + socket.getLocalPort() + "/cut.png", file, new FullScreenVideoActivity2.FileLoadingListener() {
            public void onBegin() { calls.add("begin"); }

            public void onSuccess() { calls.add("success"); }

            public void onFailure(Throwable cause) {
                calls.add("failure " + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()));
            }

            public void onEnd() { calls.add("end"); }
        }).execute();
        // Waits for onEnd before closing the server socket; the expected sequence has no success,
        // and the partial file must be gone.
        await(() -> calls.contains("end"));
        socket.close();
        assertEquals("[begin, failure true, end]", calls.toString());
        assertFalse(file.exists());
    }
}
