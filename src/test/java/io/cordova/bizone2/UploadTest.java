/*
 * Drives each upload path end to end through a fixed order of helpers. open shows a channel or
 * chat screen for user2 and taps a button that starts a pick screen; pick answers that screen's
 * gallery request with a content URI served by Gallery or Cloud; send types a caption, taps send
 * and captures the UploadService start; run executes that service until it stops itself. Between
 * these steps the tests read the database through get, check the form description the media server
 * received, and after the upload compare the bytes fetched from the server's /tg/ address with the
 * local copy.
 */
package io.cordova.bizone2;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting pictures and videos: the pick screens, UploadMediaGroups / UploadMedia, PostMedia, UploadService. */
public class UploadTest extends AppTest {

    static final String GALLERY = "io.cordova.bizone2.test.gallery";
    static final String CLOUD = "io.cordova.bizone2.test.cloud";
    /**
     * Its shadow records the activity and service starts that lastStarted, send and the
     * no-second-start checks read.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The gallery: content://GALLERY/<file path> has the path in its DATA column (its bytes: see pick). */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A gallery whose pictures have no file path: its DATA column is null, as for cloud pictures. */
    public static class Cloud extends Gallery {
        /**
         * The row's DATA is null, so no file can be found by path, and the picture can be reached
         * only through the URI and the stream pick registers for it.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{null});
            return cursor;
        }
    }

    /**
     * Runs before each test: it registers both providers under their authorities and seeds user1
     * Анна, who is the sender in every message checked, and user2 Борис, with the device token, as
     * the recipient that open always passes.
     */
    @Before
    public void people() {
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        Robolectric.setupContentProvider(Cloud.class, CLOUD);
        put("users/user1/profile_name", "Анна");
        put("users/user2/profile_name", "Борис");
        put("users/user2/device_token", "t2");
    }

    @Test
    public void pictureToChannel() throws Exception {
        Activity load = open(VideoActivity.class, R.id.load_picture);
        pick(load, image());
        Intent service = send(load, "Закат");
        // Exactly one entry under its generated key shows that one tap wrote one message.
        Map<?, ?> messages = (Map<?, ?>) get("tab_messages");
        assertEquals(1, messages.size());
        String key = (String) messages.keySet().iterator().next();
        Map<?, ?> m = (Map<?, ?>) messages.get(key);
        // The server-side name is media_file plus the .jpg extension; the same name is used for
        // the local copy that picture resolves.
        String file = m.get("media_file") + ".jpg";
        assertMessage(m, "pic", "Закат", 64, 48);
        // mess stays empty until the upload finishes; only the run further down fills it with the
        // address.
        assertEquals("", m.get("mess"));
        // The description reaches the server before the service runs, so the test waits for it
        // here.
        await(() -> server.descriptions().size() == 1);
        // Pictures report file_time=0, and file_length must equal the size of the local copy in
        // the pictures directory.
        assertEquals("activity=group&curruser=user2&currname=" + enc("Борис") + "&sender=user1&sender_name=" + enc("Анна") + "&child=" + key
                + "&file_name=" + file + "&file_type=pic&file_time=0&file_length=" + picture(file).length()
                + "&file_orient=0", server.descriptions().get(0));
        assertEquals("Борис", get("tab_pictures/" + m.get("media_file") + "/canal_name"));

        // After the service stops, mess holds server address + /tg/ + file, and the server serves
        // exactly the local copy's bytes.
        run(service);
        String address = server.address() + "/tg/" + file;
        assertEquals(address, get("tab_messages/" + key + "/mess"));
        assertArrayEquals(Files.readAllBytes(picture(file).toPath()), fetch(address));

        // The channel's row (the screen the upload goes back to) caches the same bytes.
        Intent back = lastStarted();
        // The restarted channel screen is the last start recorded.
        assertEquals(VideoActivity.class.getName(), back.getComponent().getClassName());
        VideoActivity channel = Robolectric.buildActivity(VideoActivity.class, back).setup().get();
        idle();
        // Measuring and laying out at 1080x1920 makes the list bind its rows, which is when a row
        // writes its file under the external cache's debug folder.
        channel.numbersList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        channel.numbersList.layout(0, 0, 1080, 1920);
        File cached = new File(channel.getExternalCacheDir() + "/debug/" + file);
        // Waits for the full length before comparing, so a copy still being written does not fail
        // the byte check.
        await(() -> cached.length() == picture(file).length());
        assertArrayEquals(Files.readAllBytes(picture(file).toPath()), Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void videoToChannel() throws Exception {
        // 5000 zero bytes, which become file_length=5000 in the description.
        File clip = folder.newFile("clip.mp4");
        Files.write(clip.toPath(), new byte[5000]);
        MediaLoadVideoActivity load = (MediaLoadVideoActivity) open(VideoActivity.class, R.id.load_video);
        // The path the screen copies the clip to, built from its ts; the metadata is registered
        // for that path before pick so the screen reads 640x360 and 42000 ms.
        String path = load.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/vid_" + load.ts + ".mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // 42000 ms appears as file_time=42 in the description, that is, in whole seconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "42000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        pick(load, clip);
        Intent service = send(load, "Море");
        Map<?, ?> messages = (Map<?, ?>) get("tab_messages");
        String key = (String) messages.keySet().iterator().next();
        Map<?, ?> m = (Map<?, ?>) messages.get(key);
        assertMessage(m, "vid", "Море", 640, 360);
        assertEquals(140L, m.get("vh"));
        // media_file holds no extension; the server name adds .mp4.
        assertEquals("vid_" + load.ts, m.get("media_file"));
        await(() -> server.descriptions().size() == 1);
        assertEquals("activity=group&curruser=user2&currname=" + enc("Борис") + "&sender=user1&sender_name=" + enc("Анна") + "&child=" + key
                + "&file_name=vid_" + load.ts + ".mp4&file_type=vid&file_time=42&file_length=5000&file_orient=0",
                server.descriptions().get(0));

        run(service);
        String address = server.address() + "/tg/vid_" + load.ts + ".mp4";
        assertEquals(address, get("tab_messages/" + key + "/mess"));
        // The served bytes must equal the picked clip, so the copy made at the built path was
        // exact.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fetch(address));
    }

    @Test
    public void pictureToChat() throws Exception {
        Activity load = open(VideoActivityMess.class, R.id.load_picture);
        pick(load, image());
        Intent service = send(load, "Тебе");
        // A private message is stored twice, under sender/recipient and under recipient/sender,
        // and both maps must be equal.
        String mine = "tab_messagesPrivate/user1/user2/messages/", theirs = "tab_messagesPrivate/user2/user1/messages/";
        Map<?, ?> messages = (Map<?, ?>) get(mine);
        assertEquals(1, messages.size());
        assertEquals(messages, get(theirs));
        String key = (String) messages.keySet().iterator().next();
        Map<?, ?> m = (Map<?, ?>) messages.get(key);
        assertMessage(m, "pic", "Тебе", 64, 48);
        String file = m.get("media_file") + ".jpg";
        await(() -> server.descriptions().size() == 1);
        // Only the prefix up to file_name is compared; the file values after it are covered by the
        // channel tests.
        assertTrue(server.descriptions().get(0), server.descriptions().get(0).startsWith(
                "activity=mess&curruser=user2&currname=" + enc("Борис") + "&sender=user1&sender_name=" + enc("Анна") + "&child=" + key + "&file_name=" + file));
        Intent chat = lastStarted();
        assertEquals(VideoActivityMess.class.getName(), chat.getComponent().getClassName());
        // After send, the chat screen is opened again for the same recipient.
        assertEquals("user2", chat.getStringExtra("curruser"));

        run(service);
        String address = server.address() + "/tg/" + file;
        assertEquals(address, get(mine + key + "/mess"));
        // The upload fills mess in both copies of the message.
        assertEquals(address, get(theirs + key + "/mess"));
    }

    /** A sender's name with a query delimiter reaches the media server whole. */
    @Test
    public void nameWithDelimiterReachesServer() throws Exception {
        // An unencoded & would split sender_name into two pairs; this test overrides the name
        // seeded before it.
        put("users/user1/profile_name", "Анна & Ко");
        Activity load = open(VideoActivityMess.class, R.id.load_picture);
        pick(load, image());
        send(load, "");
        await(() -> server.descriptions().size() == 1);
        Map<String, String> form = new HashMap<>();
        // Splits on & and then on the first =, decoding each side. Encoded, "Анна & Ко" travels as
        // Анна+%26+Ко and decodes whole; raw, it would give sender_name="Анна " plus a stray " Ко"
        // key. A pair without = maps to null.
        for (String pair : server.descriptions().get(0).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : null);
        }
        assertEquals("Анна & Ко", form.get("sender_name"));
        assertEquals("Борис", form.get("currname"));
        assertEquals("user1", form.get("sender"));
    }

    /** A picture with no file path (a cloud gallery's) is shown and sent, with its size. */
    @Test
    public void pictureWithoutFilePath() throws Exception {
        Activity load = open(VideoActivityMess.class, R.id.load_picture);
        // Through CLOUD the DATA column is null; the expected 64x48 comes from the bitmap hint
        // that pick sets for the URI.
        pick(load, image(), CLOUD);
        send(load, "Облако");
        Map<?, ?> m = (Map<?, ?>) ((Map<?, ?>) get("tab_messagesPrivate/user1/user2/messages/")).values().iterator().next();
        assertMessage(m, "pic", "Облако", 64, 48);
    }

    /** A finished upload is not sent again when its duplicate-send keys are cleared later. */
    @Test
    public void finishedUploadIsNotSentAgain() throws Exception {
        // Each case pairs a caller screen with the duplicate-send key the tests clear for it.
        Object[][] cases = {{VideoActivity.class, "firewall"}, {VideoActivityMess.class, "firewallMess"}};
        // Created once and reused for both cases, since image always names its file photo.jpg.
        File image = image();
        for (Object[] c : cases) {
            Activity load = open(((Class<?>) c[0]).asSubclass(VideoActivity.class), R.id.load_picture);
            pick(load, image);
            send(load, "");
            // send has already taken its one service start, so any start still recorded after the
            // key is cleared would be a second send.
            put((String) c[1], null);
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    /** The video is copied off the UI thread; a failed copy brings the send button back. */
    @Test
    public void videoCopyFailure() throws Exception {
        // pick registers a file stream first; the failing stream registered next for the same URI
        // is the one the copy started by the send tap reads.
        File clip = folder.newFile("clip.mp4");
        Activity load = open(VideoActivity.class, R.id.load_video);
        pick(load, clip);
        // A one-element array lets the stream record which thread read it.
        Thread[] reader = new Thread[1];
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://" + GALLERY + clip.getPath()), () -> new InputStream() {
            public int read() throws IOException {
                reader[0] = Thread.currentThread();
                throw new IOException("card removed");
            }
        });
        load.findViewById(R.id.buttonLoadPicture2).performClick();
        // The send button's return marks the end of the failed copy; the asserts after it need the
        // read on a thread other than main, the progress bar gone, the failure toast and no
        // service start.
        await(() -> load.findViewById(R.id.buttonLoadPicture2).getVisibility() == View.VISIBLE);
        assertNotNull(reader[0]);
        assertNotSame(Looper.getMainLooper().getThread(), reader[0]);
        assertEquals(View.GONE, load.findViewById(R.id.progressBarLV).getVisibility());
        assertEquals("Не удалось скопировать видео", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cancelledPickReturnsToCaller() {
        Object[][] cases = {{VideoActivity.class, R.id.load_picture}, {VideoActivityMess.class, R.id.load_picture},
                {VideoActivity.class, R.id.load_video}};
        for (Object[] c : cases) {
            Class<? extends VideoActivity> caller = (Class<? extends VideoActivity>) c[0];
            Activity load = open(caller, (Integer) c[1]);
            ShadowActivity shadow = shadowOf(load);
            // Answers the pick with RESULT_CANCELED and no data.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            // The pick screen must restart its caller with the same user extras and finish itself.
            Intent back = lastStarted();
            assertEquals(caller.getName(), back.getComponent().getClassName());
            assertEquals("user2", back.getStringExtra("curruser"));
            assertEquals("Борис", back.getStringExtra("currname"));
            assertTrue(load.isFinishing());
        }
    }

    @Test
    public void failedUploadKeepsMessAndStops() throws Exception {
        Activity load = open(VideoActivity.class, R.id.load_picture);
        pick(load, image());
        Intent service = send(load, "");
        String key = (String) ((Map<?, ?>) get("tab_messages")).keySet().iterator().next();
        // Waiting for the description before stopping the server leaves only the upload itself to
        // fail.
        await(() -> server.descriptions().size() == 1);
        server.stop();
        // run returns only once the service has stopped itself, so the service must still stop
        // after the failed upload, leaving mess empty.
        run(service);
        assertEquals("", get("tab_messages/" + key + "/mess"));
    }

    /** Opens channel (or chat) user2 "Борис" and taps its button for a pick screen, which it starts. */
    private Activity open(Class<? extends VideoActivity> caller, int button) {
        Intent intent = new Intent(app, caller).putExtra("curruser", "user2").putExtra("currname", "Борис");
        Activity screen = Robolectric.buildActivity(caller, intent).setup().get();
        // Drains the main looper so the screen's setup work is done before the tap.
        idle();
        screen.findViewById(button).performClick();
        Intent opened = lastStarted();
        try {
            // The pick screen's class depends on the button: load_video gives the
            // MediaLoadVideoActivity that videoToChannel casts to.
            Class<? extends Activity> type = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, opened).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Answers the screen's gallery pick with file. Robolectric's MediaStore.Images.Media.getBitmap
     * gives a blank bitmap of the hinted size: the picture's, 64x48.
     */
    private void pick(Activity load, File file) {
        pick(load, file, GALLERY);
    }

    private void pick(Activity load, File file, String gallery) {
        Uri uri = Uri.parse("content://" + gallery + file.getPath());
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 64, 48);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        ShadowActivity shadow = shadowOf(load);
        // Answers the screen's pending startActivityForResult, so pick works only on a screen that
        // open has just created.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Types the caption, taps send, and returns the UploadService start it led to. */
    private Intent send(Activity load, String caption) throws InterruptedException {
        ((EditText) load.findViewById(R.id.editText2)).setText(caption);
        load.findViewById(R.id.buttonLoadPicture2).performClick();
        // peek leaves the start in the queue; get then removes it, so later getNextStartedService
        // checks see only newer starts.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    /** Runs the started service, as the system would, until it stops itself. */
    private void run(Intent intent) throws InterruptedException {
        // Calls onCreate, then onStartCommand with flags 0 and start id 1.
        Service service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        // Drains main-thread work posted by the service before the test reads the database.
        idle();
    }

    /**
     * Checks the fields that every message shares. Width and height are boxed as Long, so the
     * stored values must be Long for assertEquals to match.
     */
    private void assertMessage(Map<?, ?> m, String type, String caption, long width, long height) {
        assertEquals(type, m.get("type"));
        assertEquals(caption, m.get("pic_title"));
        assertEquals(width, m.get("vwidth"));
        assertEquals(height, m.get("vheight"));
        assertEquals("user1", m.get("user"));
        assertEquals("Анна", m.get("profile_name"));
        assertEquals("user2", m.get("page_for_comment"));
    }

    private File image() throws Exception {
        File file = folder.newFile("photo.jpg");
        // A blank 64x48 RGB JPEG, the same size as the bitmap hints in pick.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * The local copy kept in the app's external pictures directory under the server-side name.
     */
    private File picture(String name) {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    }

    /** The screen started last (the earlier ones are dropped). */
    private Intent lastStarted() {
        // Takes one recorded start; the empty loop then discards the rest, so later calls see only
        // starts made after this one.
        Intent last = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return last;
    }

    /**
     * Form encoding, in which a space becomes + and & becomes %26, matching how names appear in
     * the description.
     */
    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Reads the whole response served at the media server's address.
     */
    private static byte[] fetch(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            return in.readAllBytes();
        }
    }
}
