/*
 * Opens without the status bar and loads, through Glide, the path or address given in the
 * url_file_name extra into the screen's image view. The launching intent must carry that extra.
 */
package io.cordova.bizone2;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows the cached picture named by url_file_name over the whole screen.
 */
public class port_pic extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_port_pic);
        ImageView imageView = findViewById(R.id.port_image);
        Glide.with(this).load(getIntent().getExtras().getString("url_file_name")).into(imageView);
    }
}
