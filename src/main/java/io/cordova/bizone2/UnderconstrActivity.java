/*
 * Shows one static screen from the activity_underconstr layout and does nothing else when it is
 * created.
 */
package io.cordova.bizone2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UnderconstrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underconstr);
    }
}
