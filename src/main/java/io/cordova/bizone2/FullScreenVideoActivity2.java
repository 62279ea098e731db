package io.cordova.bizone2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Fetches the video named by video_id into the picture screens' cache path, unless it is cached,
 * then opens land_vid with the cached file and the screen's and the video's sizes.
 */
public class FullScreenVideoActivity2 extends AppCompatActivity {

    /**
     * What FileLoadingTask reports to, on the main thread.
     */
    public interface FileLoadingListener {
        /**
         * Called on the thread that calls execute, before the download thread starts.
         */
        void onBegin();

        void onSuccess();

        /**
         * Receives an IOException that wraps the original cause; the partial file has already been
         * deleted by then.
         */
        void onFailure(Throwable cause);

        void onEnd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        String video_id = getIntent().getExtras().getString("video_id");
        final String url_file_name;
        // From Android Q on, the app-specific external cache is used; older versions use a folder
        // on shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // guessFileName takes the name from the URL's last path segment, e.g. ".../clip.mp4"
            // gives "clip.mp4", so two URLs ending in the same segment map to one cache file.
            url_file_name = getExternalCacheDir() + "/debug/" + URLUtil.guessFileName(video_id, null, null);
        } else {
            url_file_name = Environment.getExternalStorageDirectory().toString() + "/TiGde/cache/" + URLUtil.guessFileName(video_id, null, null);
        }
        // Existence alone counts as cached, which relies on FileLoadingTask deleting a file whose
        // download failed.
        if (new File(url_file_name).exists()) {
            play(url_file_name);
            return;
        }
        new FileLoadingTask(video_id, new File(url_file_name), new FileLoadingListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess() {
                play(url_file_name);
            }

            @Override
            public void onFailure(Throwable cause) {
                // On failure the screen stays open with the spinner hidden and the error text
                // shown, instead of moving on to the player.
                findViewById(R.id.progressBarFV).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.video_status)).setText("Не удалось загрузить видео");
                Toast.makeText(getApplicationContext(), "Не удалось загрузить видео", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onEnd() {
            }
        }).execute();
    }

    private void play(String url_file_name) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Intent intent = new Intent(this, land_vid.class);
        intent.putExtra("url_file_name", url_file_name);
        // sf_h and sf_w are the display's pixel size; sf_h2 and sf_w2 are the video's size, and
        // getInt gives 0 when an extra is missing.
        intent.putExtra("sf_h", displayMetrics.heightPixels);
        intent.putExtra("sf_w", displayMetrics.widthPixels);
        intent.putExtra("sf_h2", getIntent().getExtras().getInt("vheight"));
        intent.putExtra("sf_w2", getIntent().getExtras().getInt("vwidth"));
        startActivity(intent);
        // Finishing means that pressing back in the player skips this loading screen.
        finish();
    }
}
