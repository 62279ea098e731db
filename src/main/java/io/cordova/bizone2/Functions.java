package io.cordova.bizone2;

import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the screens and adapters: Glide signatures, captions, the time beside a
 * sender's name, name colours, and the upload description sent to the media server.
 */
public class Functions {

    private static final int[] NAME_COLORS = {
            Color.rgb(0xC6, 0x28, 0x28), Color.rgb(0x6A, 0x1B, 0x9A), Color.rgb(0x15, 0x65, 0xC0),
            Color.rgb(0x00, 0x69, 0x5C), Color.rgb(0x2E, 0x7D, 0x32), Color.rgb(0xE6, 0x51, 0x00),
            Color.rgb(0x4E, 0x34, 0x2E)};

    /**
     * The current time in milliseconds as text. Used as a Glide signature, it changes with time.
     */
    public String GetTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The caption to show under a picture or video; none gives an empty text.
     */
    public String GetTitle(String pic_title) {
        if (pic_title == null) {
            return "";
        }
        return pic_title.trim();
    }

    /**
     * How long ago a message was sent, from its time in Unix seconds as text, e.g. "5 мин. назад".
     */
    public String getDatatime(String currtime) {
        if (currtime == null) {
            return "";
        }
        Tima tima = new Tima();
        if (tima.timeDiff(currtime, "min") < 1) {
            return "только что";
        } else if (tima.timeDiff(currtime, "hou") < 1) {
            return tima.timeDiff(currtime, "min") + " мин. назад";
        } else if (tima.timeDiff(currtime, "day") < 1) {
            return tima.timeDiff(currtime, "hou") + " ч. назад";
        }
        return tima.timeDiff(currtime, "day") + " дн. назад";
    }

    /**
     * Colours the sender's name by a letter of the sender's id: one letter, one colour.
     */
    public void GetColorByLetter(String letter, TextView textView) {
        int index = Character.toLowerCase(letter.charAt(0)) % NAME_COLORS.length;
        textView.setTextColor(NAME_COLORS[index]);
    }

    /**
     * Sends an upload's description (a form-encoded query) to the media server, off the main
     * thread. A failure is only logged.
     */
    public void PostMedia(final String query) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(new Config2().media_server + "/post_media").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    Log.i("post_media", String.valueOf(connection.getResponseCode()));
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("post_media", "Failed to post media: " + e);
                }
            }
        }).start();
    }
}
