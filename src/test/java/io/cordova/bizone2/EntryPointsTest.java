/*
 * Starts each entry screen through Robolectric as the system would, then checks where it leads.
 * The screens are the launcher's user list, the link-handling WebActivity resolved from an
 * ACTION_VIEW intent, the three notice screens and the registered messaging service. Database
 * content is seeded with put() before a screen is built. The intent a screen starts next is read
 * back from its shadow rather than launched.
 */
package io.cordova.bizone2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens Android itself starts: the launcher's list of users, a profile link, the notice
 * screens and the push service.
 */
public class EntryPointsTest extends AppTest {

    @Test
    public void tappingAUserOpensTheirChannel() {
        put("users/user2/profile_name", "Борис");
        put("users/user3/profile_name", "Вера");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("io.cordova.bizone2");
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class, launch).setup().get();
        idle();
        LinearLayout list = users.findViewById(R.id.users_list);
        // Only the two seeded users exist, so the list has one row each; the assertion expects the
        // rows in key order, user2 then user3.
        assertEquals(2, list.getChildCount());
        assertEquals("Вера", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        Intent opened = shadowOf(users).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("user3", opened.getStringExtra("curruser"));
    }

    @Test
    public void profileLinkSubscribesToAKnownNameAndOpensTheChannel() {
        put("users/user2/profile_name", "Борис");
        put("users/user3/profile_name", "Вера");
        // The link's path segment is matched against profile names. Only the matching user gets
        // user1 as a subscriber, stored as 1 and read back as a Long.
        Activity web = openLink("https://bizone.example/Вера");

        assertEquals(1L, get("users/user3/subscribers/user1"));
        assertNull(get("users/user2/subscribers"));
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("user3", opened.getStringExtra("curruser"));
        assertEquals("Вера", opened.getStringExtra("currname"));
        // After forwarding to the channel, the link screen must close itself.
        assertTrue(web.isFinishing());
    }

    @Test
    public void profileLinkWithAnUnknownNameOpensTheList() {
        put("users/user2/profile_name", "Борис");
        Activity web = openLink("https://bizone.example/Никто");

        assertNull(get("users/user2/subscribers"));
        assertEquals(UsersActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileLinkWithoutANameOrWithoutALinkOpensTheList() {
        // Such a link crashed the screen.
        for (String link : new String[]{"https://bizone.example/", "https://bizone.example"}) {
            // Covers a link with an empty path and one with no path at all; both must fall back to
            // the user list and close.
            Activity web = openLink(link);
            assertEquals(UsersActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
            assertTrue(web.isFinishing());
        }
        // An ACTION_VIEW intent carrying no data must also forward to the list.
        Activity web = Robolectric.buildActivity(WebActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertEquals(UsersActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setPackage limits resolution to this app, so the check proves the manifest routes such
        // links to WebActivity.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view.setPackage("io.cordova.bizone2"), 0);
        assertEquals(WebActivity.class.getName(), handlers.get(0).activityInfo.name);
        Activity web = Robolectric.buildActivity(WebActivity.class, view).setup().get();
        // Delivers the database reads the screen began during setup before the caller inspects the
        // result.
        idle();
        return web;
    }

    @Test
    public void noticeScreensShowTheirTexts() {
        // RenewNotif reads the version extra; only the start of its text is asserted.
        Intent renew = new Intent().putExtra("version", "2");
        TextView version_text = Robolectric.buildActivity(RenewNotif.class, renew).setup().get().findViewById(R.id.version_text);
        assertTrue(version_text.getText().toString().startsWith("Устаревшая версия"));

        assertEquals("Приложение закрыто.", shownText(Robolectric.buildActivity(closeActivity.class).setup().get()));
        assertEquals("Раздел в разработке.", shownText(Robolectric.buildActivity(UnderconstrActivity.class).setup().get()));
    }

    private static String shownText(Activity activity) {
        // Expects the screen's content to be a single TextView, placed as the first child of
        // android.R.id.content.
        return ((TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void pushServiceIsRegisteredAndTakesAMessage() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("io.cordova.bizone2");
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        // The service must be registered for the messaging action so that push deliveries reach
        // it.
        assertEquals(YourFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        Bundle data = new Bundle();
        data.putString("title", "Анна");
        YourFirebaseMessagingService service = Robolectric.buildService(YourFirebaseMessagingService.class).create().get();
        // The data carries only a title and there is no notification payload; the test passes as
        // long as handling it throws nothing.
        service.onMessageReceived(new RemoteMessage(data));
    }
}
