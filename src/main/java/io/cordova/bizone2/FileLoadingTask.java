/*
 * execute calls onBegin at once on the caller's thread, runs download on a new thread, and then
 * posts either onSuccess or onFailure, followed by onEnd, to the main looper. The url, file and
 * listener are fixed at construction, and each execute starts a fresh thread.
 */
package io.cordova.bizone2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into file off the main thread and reports to the listener on the main thread. A
 * failed download leaves no file behind, since callers treat an existing file as cached.
 */
public class FileLoadingTask {

    private final String url;
    private final File file;
    private final FullScreenVideoActivity2.FileLoadingListener listener;

    public FileLoadingTask(String url, File file, FullScreenVideoActivity2.FileLoadingListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    public void execute() {
        listener.onBegin();
        // Bound to the main looper, so the listener runs on the UI thread whichever thread called
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                IOException error = null;
                try {
                    download();
                } catch (Exception e) {
                    // Any exception, including runtime ones, deletes the partly written file so
                    // that its existence keeps meaning "fully downloaded".
                    file.delete();
                    error = new IOException("Failed to load " + url + ": " + e, e);
                }
                // The inner Runnable can only capture an effectively final variable, hence the
                // copy of error.
                final IOException failure = error;
                handler.post(new Runnable() {
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(failure);
                        }
                        listener.onEnd();
                    }
                });
            }
        }).start();
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails before the target file is opened, so an error page
            // is never saved as the video.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // Creates missing cache folders; the result is ignored, and a folder that cannot be
            // made shows up as the FileOutputStream failing.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            MediaLoadPictureActivity.copyStream(in, out);
            out.close();
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}
