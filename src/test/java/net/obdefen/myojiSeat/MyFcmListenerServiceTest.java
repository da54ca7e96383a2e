/*
 * Runs MyFcmListenerService through Robolectric with hand-built messaging intents and checks the
 * effects. A new token is sent to the stub server and saved, a refused registration leaves the
 * saved state alone, and a data message with text becomes a notification that opens TopActivity.
 * Saved state is read back from the prefs_name preferences and, for registrations, from the stub
 * server's push-registrations.log.
 */
package net.obdefen.myojiSeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.awaitStubServer();
    }

    /**
     * Intents without an action get the messaging event action, so data messages take the message
     * path while token intents keep ACTION_NEW_TOKEN; startCommand hands the intent to the
     * service.
     */
    private static void deliver(Intent intent) {
        intent.setAction(intent.getAction() == null ? "com.google.firebase.MESSAGING_EVENT" : intent.getAction());
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
    }

    @Test
    public void newTokenIsRegisteredAndSaved() throws Exception {
        prefs().edit().putString("unRegCheck", "1").commit();
        // nanoTime makes the token unique per run, so the log check cannot be passed by a line
        // left over from an earlier run.
        String token = "token-" + System.nanoTime();
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
        assertEquals(token, prefs().getString("oldregId", ""));
        // A successful registration empties the unRegCheck flag rather than removing it; a removal
        // would make getString return the null default.
        assertEquals("", prefs().getString("unRegCheck", null));
        assertTrue(AppTestSupport.stubLog("push-registrations.log")
                .contains("push-service.example appName=myojiSeat regId=" + token));
    }

    @Test
    public void failedRegistrationKeepsTheOldToken() {
        // Seeds an old token and a set flag, so the test can show that a refused registration
        // changes neither.
        prefs().edit().putString("oldregId", "old-token").putString("unRegCheck", "1").commit();
        // The server refuses a registration without a token.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", ""));
        assertEquals("old-token", prefs().getString("oldregId", ""));
        assertEquals("1", prefs().getString("unRegCheck", ""));
    }

    @Test
    public void dataMessageBecomesNotificationOpeningTop() {
        deliver(new Intent().putExtra("from", "/topics/mytopic").putExtra("message", "新しいお知らせ"));
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is posted as notification 0 on the channel channelId, titled with the app
        // name and carrying the message text.
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("channelId", notification.getChannelId());
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新しいお知らせ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TopActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void dataWithoutMessageShowsNoNotification() {
        // A data message with only a url and no message text must post nothing.
        deliver(new Intent().putExtra("from", "/topics/mytopic").putExtra("url", "https://example.com/"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
