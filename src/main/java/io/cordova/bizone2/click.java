/*
 * Click listener that opens VideoActivity for the user id given at construction, using a new task
 * so a non-activity context can start it. The context field is static, so every instance uses the
 * context from the most recent constructor call.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class click implements View.OnClickListener{
    private static Context context;
    String curruser;

    public click(Context context1, String curruser) {
        this.curruser = curruser;
        click.context = context1;

    }

    @Override
    public void onClick(View v) {
        Intent regA = new Intent(context, VideoActivity.class);
        regA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        regA.putExtra("curruser", curruser);
        context.startActivity(regA);
    }
}
