/*
 * Screen that tells the user the installed version is outdated and should be replaced. It inflates
 * activity_renew_notif and puts a fixed Russian message into version_text.
 */
package io.cordova.bizone2;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RenewNotif extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_notif);

        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // next line throws.
        Bundle extras = getIntent().getExtras();
        extras.getString("version");
        TextView version_text = findViewById(R.id.version_text);
        version_text.setText("Устаревшая версия, удали приложение у установи новое.");


    }
}
