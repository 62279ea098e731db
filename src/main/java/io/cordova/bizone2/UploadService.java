/*
 * onStartCommand turns the media_file_name extra into a file under a folder that depends on the
 * Android version. A worker thread then uploads it and writes the returned address to the database
 * paths chosen by the activity, ts and curruser extras. Every start, whether it succeeds or fails,
 * ends with stopSelf(startId). START_NOT_STICKY means that a killed service is not restarted to
 * resume pending uploads.
 */
package io.cordova.bizone2;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a picked file from the pictures folder to the media server, off the main thread. Once
 * the server has stored it, the file's address on the server becomes the message's mess: the
 * channel post tab_messages/<ts> ("group"), or both copies of a chat message ("mess").
 */
public class UploadService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final File file;
        // 29 is Android Q: from there on, the app-specific pictures folder is used; older versions
        // use a shared folder on external storage.
        if (Build.VERSION.SDK_INT >= 29) {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), intent.getStringExtra("media_file_name"));
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/TiGde/files", intent.getStringExtra("media_file_name"));
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    String address = upload(file);
                    DatabaseReference root = FirebaseDatabase.getInstance().getReference();
                    String ts = intent.getStringExtra("ts");
                    String curruser = intent.getStringExtra("curruser");
                    // Any other value, including a missing extra, takes the chat branch.
                    if ("group".equals(intent.getStringExtra("activity"))) {
                        root.child(new Config2().tab_messages).child(ts).child("mess").setValue(address);
                    } else {
                        // The sender's copy lives under uid/curruser and the partner's under
                        // curruser/uid; the two writes are independent, so one may land without
                        // the other.
                        root.child(new Config2().tab_messagesPrivate).child(uid).child(curruser).child("messages").child(ts).child("mess").setValue(address);
                        root.child(new Config2().tab_messagesPrivate).child(curruser).child(uid).child("messages").child(ts).child("mess").setValue(address);
                    }
                } catch (Exception e) {
                    Log.e("upload", "Failed to upload " + file + ": " + e);
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so an
                // upload still running for a newer start keeps it alive.
                stopSelf(startId);
            }
        }).start();
        // Returns at once; the upload continues on the worker thread started above.
        return START_NOT_STICKY;
    }

    /**
     * Posts the file's bytes and returns the address the server answers with.
     */
    private String upload(File file) throws Exception {
        // The file name is URL-encoded, e.g. "my pic.jpg" becomes "my+pic.jpg".
        HttpURLConnection connection = (HttpURLConnection) new URL(new Config2().media_server + "/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Streaming with a fixed length sends the body without buffering the whole file in
            // memory, but it requires that exactly file.length() bytes be written.
            connection.setFixedLengthStreamingMode(file.length());
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            MediaLoadPictureActivity.copyStream(in, out);
            in.close();
            out.close();
            // The status is read only after the body is complete; any status other than 200
            // throws, and nothing is written to the database.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // Only the first line of the reply is taken as the address; an empty body gives null.
            String address = reader.readLine();
            reader.close();
            return address;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
