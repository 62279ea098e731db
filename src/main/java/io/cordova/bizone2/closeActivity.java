/*
 * Activity that only shows the activity_close layout.
 */
package io.cordova.bizone2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class closeActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close);
    }

}
