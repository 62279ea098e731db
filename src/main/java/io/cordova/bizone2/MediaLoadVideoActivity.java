/*
 * Lets the user pick a gallery video, previews it and, when asked, copies it into app storage and
 * hands it off for upload with a caption. onCreate asks for write permission, prepares folders,
 * builds the layout and opens the picker. onActivityResult adds a play icon and a VideoView for
 * the chosen Uri and sets up the upload button. A tap copies the content to vid_<ts>.mp4 on a
 * worker thread, then builds UploadMediaGroups or UploadMedia back on the UI thread. Cancelling
 * the pick or pressing Back returns to VideoActivity.
 */
package io.cordova.bizone2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaLoadVideoActivity extends AppCompatActivity {
    private String currname_r;
    private String curruser_r;

    /**
     * Request code for the video picker opened in onCreate; only results carrying it are treated
     * as a pick.
     */
    private static int RESULT_LOAD_VIDEO = 1;
    EditText editText;
    /**
     * Seconds since the epoch, taken once per instance; for example 1000500 ms gives 1000. It
     * names both the copied file and the upload, so they agree as vid_1000.mp4.
     */
    Long tsLong = System.currentTimeMillis()/1000;
    String ts = tsLong.toString();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only user and name are kept in fields; onActivityResult reads all four extras from the
        // intent again.
        curruser_r = getIntent().getExtras().getString("curruser");
        currname_r = getIntent().getExtras().getString("currname");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // The permission request is asynchronous. The directory setup below runs before the user
        // answers, so onRequestPermissionsResult (request code 666) makes the folders again.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean granted = (permissionCheck == PackageManager.PERMISSION_GRANTED);
        if (!granted) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 666);
        }
        // From API 29 only app-specific folders are made. Below that, a TiGde tree with files and
        // cache/debug is built one mkdir level at a time, and only when TiGde is absent.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            File dirStream = new File(getExternalFilesDir(null).toString()); dirStream.mkdir();
            File dir2 = new File(getExternalCacheDir()+"/debug");
            dir2.mkdir();
        } else {
            File dir = new File(Environment.getExternalStorageDirectory() + "/TiGde");
            Log.i("Опять с файлами гемор:", getPackageName() + " путь: " + Environment.getExternalStorageDirectory() + "/TiGde");
            if (!dir.exists()) {
                if (dir.mkdir()) {
                    File dir3 = new File(Environment.getExternalStorageDirectory() + "/TiGde/files");
                    dir3.mkdir();
                    File dir2 = new File(Environment.getExternalStorageDirectory() + "/TiGde/cache");
                    if (dir2.mkdir()) {
                        File dir4 = new File(Environment.getExternalStorageDirectory() + "/TiGde/cache/debug");
                        dir4.mkdir();
                    }
                } else {
                    Log.i("Опять с файлами гемор3:", "Нет ни хуя");
                }
            } else {
                Log.i("Опять с файлами гемор2:", "все ок");
            }
        }

        // setContentView has to come before findViewById. The caption box is then capped at the
        // screen height minus 200 px, for example 2400 gives 2200.
        setContentView(R.layout.activity_media_load_video);
        editText = findViewById(R.id.editText2);
        editText.setMaxHeight(height-200);
        // The picker opens at once; everything after the pick happens in onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_VIDEO);
    }

    /**
     * Acts only on a grant for request 666 below API 29, where the shared TiGde folders are used.
     * mkdirs also makes missing parents, so files and cache/debug appear even if TiGde itself is
     * missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 666 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT < 29) {
            new File(Environment.getExternalStorageDirectory() + "/TiGde/files").mkdirs();
            new File(Environment.getExternalStorageDirectory() + "/TiGde/cache/debug").mkdirs();
        }
    }

    @Override
    public void onBackPressed(){
        // Always returns to VideoActivity, whichever screen launched this one.
        Intent intent = new Intent(getApplication(),  VideoActivity.class);
        intent.putExtra("curruser", curruser_r);
        intent.putExtra("currname", currname_r);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filesdir;
        // The copy destination matches the folder onCreate prepared for this API level.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            filesdir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).toString();
        } else {
            filesdir = android.os.Environment.getExternalStorageDirectory().toString() + "/TiGde/files";
        }
        Log.i("tag:", String.valueOf(resultCode));
        // Read as locals so the click handler, its worker thread and its UI-thread runnables can
        // capture them.
        String curruser = getIntent().getExtras().getString("curruser");
        String currname = getIntent().getExtras().getString("currname");
        String curractivity = getIntent().getExtras().getString("curractivity");
        String currtab = getIntent().getExtras().getString("currtab");
        // Only a successful pick with data builds the preview; anything else returns to
        // VideoActivity.
        if (requestCode == RESULT_LOAD_VIDEO && resultCode == RESULT_OK && null != data) {
            RelativeLayout frameView = findViewById(R.id.video_frame);
            final Uri videoUri = data.getData();
            // Play icon laid over the preview frame, sized to its drawable.
            ImageView imageView = new ImageView(this.getApplicationContext());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            frameView.addView(imageView, rlp);
            imageView.setBackgroundResource(R.drawable.ic_media_play);
            imageView.bringToFront();
            VideoView videoView = new VideoView(this.getApplicationContext());

            // The VideoView fills the frame's width and takes the video's height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            frameView.addView(videoView, lp);
            videoView.setVideoURI(videoUri);
            // Moves the position to 1 ms; playback is not started anywhere here.
            videoView.seekTo(1);
            videoView.setOnErrorListener(mOnErrorListener);
            videoView.requestFocus();
            // Each successful pick sets a new listener on the same upload button, replacing any
            // earlier one.
            final Button buttonLoadImage = findViewById(R.id.buttonLoadPicture2);
            final ProgressBar progressBar = findViewById(R.id.progressBarLV);
            buttonLoadImage.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {

                                                       buttonLoadImage.setVisibility(View.GONE);
                                                       progressBar.setVisibility(View.VISIBLE);
                                                       // The picked content is copied in full, on a background
                                                       // thread, before any upload is created on the UI thread.
                                                       // A thrown exception skips the upload and brings the
                                                       // button back.
                                                       new Thread(new Runnable() {
                                                           public void run() {
                                                       try {
                                                           InputStream is = getContentResolver().openInputStream(data.getData());
                                                           // The destination vid_<ts>.mp4 is the name the
                                                           // upload receives. The streams are closed only after
                                                           // a full copy; an exception skips both close calls.
                                                           FileOutputStream fos = new FileOutputStream(filesdir + "/vid_"+ts+".mp4");
                                                           copyStream(is, fos);
                                                           fos.close();is.close();
                                                           // The caption is read and the upload built only back
                                                           // on the UI thread, after the file is complete.
                                                           runOnUiThread(new Runnable() {
                                                               public void run() {
                                                           // Only the exact string VideoActivity selects
                                                           // UploadMediaGroups; any other caller gets
                                                           // UploadMedia.
                                                           if (curractivity.equals("VideoActivity")){
                                                               new UploadMediaGroups(getApplication(), 77,currtab, curractivity, editText.getText().toString(), "vid", "vid_"+ts+".mp4", "vid_"+ts, curruser, currname, "l");
                                                           }else {
                                                               new UploadMedia(getApplication(), 77,currtab, curractivity, editText.getText().toString(), "vid", "vid_"+ts+".mp4", "vid_"+ts, curruser, currname, "l");
                                                   }
                                                               }
                                                           });
                                                       } catch (IOException e) {
                                                           e.printStackTrace();
                                                           // Restores the button and hides progress so the user
                                                           // can try the copy again.
                                                           runOnUiThread(new Runnable() {
                                                               public void run() {
                                                                   buttonLoadImage.setVisibility(View.VISIBLE);
                                                                   progressBar.setVisibility(View.GONE);
                                                                   Toast.makeText(getApplication(), "Не удалось скопировать видео", Toast.LENGTH_SHORT).show();
                                                               }
                                                           });
                                                       }
                                                           }
                                                       }).start();

                                                   }

                                               }
            );

        }else {
            // A cancel, empty data or another request code returns to VideoActivity with user and
            // name only.
            Intent intent = new Intent(getApplication(),  VideoActivity.class);
            intent.putExtra("curruser", curruser);
            intent.putExtra("currname", currname);
            startActivity(intent);
            finish();
        }


    }
    /**
     * Returning true marks the error as handled, so VideoView shows no dialog of its own and the
     * user sees only this toast.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            Toast.makeText(getApplication(), "Не верный формат видео", Toast.LENGTH_SHORT).show();
            return true;
        }
    };
    /**
     * Copies until read returns -1, in chunks of at most 1024 bytes; 2500 bytes go out as 1024,
     * 1024 and 452. The caller closes both streams.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException{
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }



}
