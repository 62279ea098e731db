/*
 * Drives the private chat between user1 and user2 through Robolectric, reusing VideoActivityTest's
 * helpers to start screens, lay out rows and tap them. Each message is stored twice, under
 * A_WITH_B and under B_WITH_A, and the tests check that sending, editing and deleting reach both
 * copies while each screen reads its own user's copy. Further tests rebind recycled rows to other
 * positions and race picture fetches against rebinding and closing the screen. They check through
 * the cache folder and the shown drawable's proportions that a late result does not land in the
 * wrong row.
 */
package io.cordova.bizone2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static io.cordova.bizone2.VideoActivityTest.channel;
import static io.cordova.bizone2.VideoActivityTest.longPress;
import static io.cordova.bizone2.VideoActivityTest.mess;
import static io.cordova.bizone2.VideoActivityTest.rows;
import static io.cordova.bizone2.VideoActivityTest.start;
import static io.cordova.bizone2.VideoActivityTest.tap;
import static io.cordova.bizone2.VideoActivityTest.text;
import static io.cordova.bizone2.VideoActivityTest.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The private chat: VideoActivityMess, numbersAdapterMess, ShowPopUpMess. */
public class VideoActivityMessTest extends AppTest {

    /**
     * Copy of the conversation under the first user's path; the chat that user1 opens with user2
     * reads and writes this one, since rows stored only here still show up.
     */
    static final String A_WITH_B = "tab_messagesPrivate/user1/user2/messages";
    /**
     * Mirror copy under the second user's path, which the chat that user2 opens with user1 reads.
     */
    static final String B_WITH_A = "tab_messagesPrivate/user2/user1/messages";

    @Test
    public void aMessageSentInAsChatWithBShowsOnBothSides() {
        VideoActivity channel = start(VideoActivity.class, channel("user2", "Борис"));
        // The channel's open_chat button starts the private chat; its intent is replayed into
        // VideoActivityMess so the chat gets the extras the channel passed on.
        channel.findViewById(R.id.open_chat).performClick();
        VideoActivity chat = start(VideoActivityMess.class, shadowOf(channel).getNextStartedActivity());
        // Sending with an empty input must write nothing: the whole tab_messagesPrivate node stays
        // absent.
        chat.findViewById(R.id.send).performClick();
        idle();
        assertNull(get("tab_messagesPrivate"));

        chat.VideoText.setText("Привет, Борис");
        chat.findViewById(R.id.send).performClick();
        List<RecyclerView.ViewHolder> rows = rows(chat);
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getItemViewType());
        assertEquals("Привет, Борис", text(rows.get(0), R.id.mess));
        // The key the chat generated addresses both copies; they must be equal, and B's copy still
        // names user2 as page_for_comment.
        String key = chat.list.get(0).getKey();
        assertEquals(get(A_WITH_B + "/" + key), get(B_WITH_A + "/" + key));
        assertEquals("user2", get(B_WITH_A + "/" + key + "/page_for_comment"));

        // Switching the signed-in user to user2 and opening the chat with user1 reads B_WITH_A,
        // where the same message now renders as the other side's row, type 0 instead of 1.
        System.setProperty("bizone2.uid", "user2");
        System.setProperty("bizone2.name", "Борис");
        rows = rows(start(VideoActivityMess.class, channel("user1", "Анна")));
        assertEquals(0, rows.get(0).getItemViewType());
        assertEquals("Привет, Борис", text(rows.get(0), R.id.mess));
    }

    @Test
    public void popupEditAndDeleteReachBothCopies() {
        // One map is stored in both copies so they start identical; its author is user1, so the
        // row is an own row whose popup offers edit and delete.
        Map<String, Object> message = mess("user2", "user1", "txt", "было");
        put(A_WITH_B + "/1765900000000", message);
        put(B_WITH_A + "/1765900000000", message);
        VideoActivity chat = start(VideoActivityMess.class, channel("user2", "Борис"));
        // A long press on the row's bubble opens the popup; change_mess, then edit_mess and
        // change_btn, edit the text in place.
        View popup = longPress(rows(chat).get(0)).getContentView();
        popup.findViewById(R.id.change_mess).performClick();
        ((TextView) popup.findViewById(R.id.edit_mess)).setText("стало");
        popup.findViewById(R.id.change_btn).performClick();
        assertEquals("стало", text(rows(chat).get(0), R.id.mess));
        // The edit is checked in B's copy, so it must have been written to both paths, not only
        // the one the screen shows.
        assertEquals("стало", get(B_WITH_A + "/1765900000000/mess"));

        longPress(rows(chat).get(0)).getContentView().findViewById(R.id.del_mess).performClick();
        // Deleting keeps the row but turns it into view type 8; both stored copies become type
        // deleted and B's copy gets a new mess value.
        assertEquals(8, rows(chat).get(0).getItemViewType());
        assertEquals("deleted", get(A_WITH_B + "/1765900000000/type"));
        assertEquals("deleted", get(B_WITH_A + "/1765900000000/type"));
        assertEquals("сообщение", get(B_WITH_A + "/1765900000000/mess"));

        // A video message by the same author under the next key sorts after the first, so it is
        // row 1; deleting it must also mark both copies.
        Map<String, Object> video = mess("user2", "user1", "vid", server.address() + "/tg/v.mp4");
        put(A_WITH_B + "/1765900000001", video);
        put(B_WITH_A + "/1765900000001", video);
        longPress(rows(chat).get(1)).getContentView().findViewById(R.id.del_mess).performClick();
        assertEquals("deleted", get(A_WITH_B + "/1765900000001/type"));
        assertEquals("deleted", get(B_WITH_A + "/1765900000001/type"));
    }

    @Test
    public void rowsOfEveryTypeBindAndTheirTapsAndButtonsOpenTheChatsScreens() {
        // Fourteen messages, one of user1 and one of user2 for each of seven kinds, in key order;
        // keys.get(10) is user1's linked audio row.
        List<String> keys = VideoActivityTest.putEveryType(A_WITH_B, "user2", 1765900000000L);
        VideoActivity chat = start(VideoActivityMess.class, channel("user2", "Борис"));
        List<RecyclerView.ViewHolder> rows = rows(chat);
        // Pairs follow the stored order user1 then user2: text 1/0, picture 3/2, video 5/4,
        // YouTube 7/6, deleted 8/9, linked audio 10/11, audio marked missing 12/13.
        assertEquals("[1, 0, 3, 2, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13]", Arrays.toString(types(rows)));
        assertEquals("текст", text(rows.get(1), R.id.mess));
        // In the chat the relative time sits in R.id.name, while the channel shows it in
        // R.id.cdata; mess() dates every message 300 seconds back, hence five minutes.
        assertEquals("5 мин. назад", text(rows.get(1), R.id.name));

        // Rows 3, 5 and 7 are user2's picture, video and YouTube posts; the picture screen gets
        // the file name f_pic that mess() derives from the type.
        Intent picture = tap(chat, rows.get(3));
        assertEquals(FullScreenPictureActivityMess.class.getName(), picture.getComponent().getClassName());
        assertEquals("mess", picture.getStringExtra("activity"));
        assertEquals("user2", picture.getStringExtra("curruser"));
        assertEquals("f_pic", picture.getStringExtra("media_file_name"));
        Intent video = tap(chat, rows.get(5));
        assertEquals(FullScreenVideoActivity2.class.getName(), video.getComponent().getClassName());
        assertEquals("f_vid", video.getStringExtra("media_file_name"));
        Intent youtube = tap(chat, rows.get(7));
        assertEquals(YoutubeActivityMess.class.getName(), youtube.getComponent().getClassName());
        assertEquals("ytid", youtube.getStringExtra("video_id"));
        // Tapping user1's linked audio row stores its key as the user's audio position, the same
        // node the channel screen uses.
        tap(chat, rows.get(10));
        assertEquals(keys.get(10), get("users/user1/aud/aud_pos"));

        // The media buttons tell the load screens which activity and tab to write back to; from
        // the chat the tab is tab_messagesPrivate.
        chat.findViewById(R.id.load_picture).performClick();
        Intent load = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaLoadPictureActivity.class.getName(), load.getComponent().getClassName());
        assertEquals("VideoActivityMess", load.getStringExtra("curractivity"));
        assertEquals("tab_messagesPrivate", load.getStringExtra("currtab"));
        assertEquals("user2", load.getStringExtra("curruser"));
        chat.findViewById(R.id.load_video).performClick();
        assertEquals(MediaLoadVideoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnMessagesTitleAndPicture() throws Exception {
        // Video and YouTube rows, with a title and without, of both authors.
        int key = 0;
        // A counter k runs 0 to 3 over vid/user1, vid/user2, yt/user1, yt/user2; titled copies get
        // offset k and untitled ones offset 100+k, so rows 0-3 are titled and rows 4-7 are their
        // untitled twins in the same order.
        for (String type : new String[]{"vid", "yt"}) {
            for (String user : new String[]{"user1", "user2"}) {
                Map<String, Object> untitled = mess("user2", user, type, "ytid");
                untitled.remove("pic_title");
                // mess() builds a fresh map on each call, so this titled message keeps pic_title
                // and only the untitled map lacks it.
                put(A_WITH_B + "/" + (1765900000000L + key), mess("user2", user, type, "ytid"));
                put(A_WITH_B + "/" + (1765900000100L + key++), untitled);
            }
        }
        VideoActivity chat = start(VideoActivityMess.class, channel("user2", "Борис"));
        List<RecyclerView.ViewHolder> rows = rows(chat);
        for (int i = 0; i < 4; i++) {
            // Video rows carry their caption in vid_title, YouTube rows in pic_title.
            View title = rows.get(i).itemView.findViewById(i < 2 ? R.id.vid_title : R.id.pic_title);
            assertEquals(View.VISIBLE, title.getVisibility());
            // Position i+4 holds the untitled message of the same type and author, so the holder
            // is reused with its view type unchanged; e.g. row 2 (yt, user1) is rebound to
            // position 6, and the title visible from the first bind must be hidden.
            chat.numbersList.getAdapter().bindViewHolder(rows.get(i), i + 4);
            assertNotEquals(View.VISIBLE, title.getVisibility());
        }
    }

    @Test
    public void aPictureFetchedLateGoesNotIntoAnotherMessagesRowNorIntoAClosedChat() throws Exception {
        // Picture a is square and b twice as wide as tall, so a drawable's proportions tell which
        // picture a row shows; c is user2's and fills row 2.
        put(A_WITH_B + "/1765900000000", mess("user2", "user1", "pic", picture("a.png", 30, 30)));
        put(A_WITH_B + "/1765900000001", mess("user2", "user1", "pic", picture("b.png", 40, 20)));
        put(A_WITH_B + "/1765900000002", mess("user2", "user2", "pic", picture("c.png", 30, 30)));
        // Built through a controller rather than start() so the test can destroy the screen later.
        ActivityController<VideoActivityMess> screen = Robolectric.buildActivity(VideoActivityMess.class, channel("user2", "Борис")).setup();
        VideoActivity chat = screen.get();
        List<RecyclerView.ViewHolder> rows = rows(chat);
        ImageView a = rows.get(0).itemView.findViewById(R.id.pic);
        ImageView b = rows.get(1).itemView.findViewById(R.id.pic);
        File cachedA = new File(chat.getExternalCacheDir(), "debug/a.png");
        File cachedC = new File(chat.getExternalCacheDir(), "debug/c.png");
        // B is fetched whole before row A is rebound to it, so the rebound row loads it from the cache.
        await(() -> a.getDrawable() != null && b.getDrawable() != null && cachedC.exists());
        // Removing the cached a and c forces the next bind of those messages to fetch them from
        // the server again, while b stays cached.
        cachedA.delete();
        cachedC.delete();

        // Row A fetches its picture again, but is rebound to B before the fetch ends.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = chat.numbersList.getAdapter();
        // Binding position 0 starts a new fetch of a; binding position 1 at once puts b, already
        // cached, into the same row.
        adapter.bindViewHolder(rows.get(0), 0);
        adapter.bindViewHolder(rows.get(0), 1);
        // Waits until a's fetch has written the cache and the row shows a 2:1 picture; b is 40x20,
        // whereas a at 30x30 would be 1:1.
        await(() -> cachedA.exists() && a.getDrawable() != null
                && a.getDrawable().getIntrinsicWidth() == 2 * a.getDrawable().getIntrinsicHeight());
        // Gives any late callback of a's fetch time to post back; the row must still show b
        // afterwards.
        settle();
        Drawable shown = a.getDrawable();
        assertEquals(2 * shown.getIntrinsicHeight(), shown.getIntrinsicWidth());

        // The other's picture C is fetched again, and the chat closes before the fetch ends.
        adapter.bindViewHolder(rows.get(2), 2);
        screen.destroy();
        await(cachedC::exists);
        settle();
    }

    /**
     * Writes a PNG of w by h pixels into the served media folder and returns its URL under the
     * test server's /tg/ path.
     */
    private String picture(String name, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "media/" + name))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return server.address() + "/tg/" + name;
    }

    /** Lets background fetches and Glide's loads finish and post back. */
    private static void settle() throws InterruptedException {
        // Twenty-five rounds of running the main looper with 20 ms pauses give background fetches
        // about half a second to post results, which are then run.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
    }
}
