/*
 * Exercises TopActivity's start screen under Robolectric. Each test builds the activity through
 * start(), which runs setup() and then AppTestSupport.settle(), so launch-time requests have
 * answered before any assertion. The server is awaited once for the class. A notices override
 * written into the server directory is deleted after every test, so one test's notices never reach
 * the next. Results are read from views, Robolectric shadows (started intents, dialogs, logs), the
 * app's SharedPreferences, the server's log files and the SQLite table of unsent button taps.
 */
package net.obdefen.myojiSeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopActivityTest {
    /**
     * Writing this file changes the notices the activity receives on its next start, as
     * emptyNoticeHidesItsBand does.
     */
    private static final Path NOTICES_OVERRIDE = AppTestSupport.STUB_SERVER_DIR.resolve("notices.html");

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.awaitStubServer();
    }

    @After
    public void removeOverride() throws Exception {
        // deleteIfExists lets this run after tests that never wrote the file.
        Files.deleteIfExists(NOTICES_OVERRIDE);
    }

    private TopActivity start() throws Exception {
        // Built without extras, unlike StartApp's explicit launcher intent.
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        AppTestSupport.settle();
        return activity;
    }

    /**
     * Opens the same preferences file the app uses, named by R.string.prefs_name, so tests can
     * read and preset its keys.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsSpinnersAppsPageBannerAndCreatesChannel() throws Exception {
        TopActivity activity = start();
        Spinner kind = activity.findViewById(R.id.kindSpinner);
        Spinner person = activity.findViewById(R.id.personSpinner);
        assertEquals(3, kind.getCount());
        // 51 entries are the prompt at position 0 plus one entry each for 1 to 50 people, so
        // position n means n people (position 50 is 50人).
        assertEquals(51, person.getCount());
        assertEquals("人数を選んでください", person.getItemAtPosition(0));
        assertEquals("50人", person.getItemAtPosition(50));
        WebView apps = activity.findViewById(R.id.appsWebView);
        assertEquals("file:///android_asset/apps.html", shadowOf(apps).getLastLoadedUrl());
        LinearLayout column = activity.findViewById(R.id.linearLayout1);
        // The banner is expected as the column's last child, added after the layout's own views.
        View banner = column.getChildAt(column.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        // AdView sets this text only in loadAd, so it shows the banner was loaded and not just
        // added.
        assertEquals("広告", ((AdView) banner).getText().toString());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("channelId"));
    }

    @Test
    public void kindSetsItsOwnBackground() throws Exception {
        TopActivity activity = start();
        Spinner kind = activity.findViewById(R.id.kindSpinner);
        LinearLayout layout = activity.findViewById(R.id.linearLayout1);
        int[] expected = {0xFFF2B33D, 0xFF9EB3C8, 0xFF6FA487}; // beer, building, blackboard
        // The order 1, 2, 0 makes every selection a change from the current one. Position 0 is
        // already selected at start, so selecting it first would not be a change.
        for (int position : new int[] {1, 2, 0}) {
            kind.setSelection(position);
            AppTestSupport.settle();
            Drawable background = layout.getBackground();
            // The background must be a BitmapDrawable or the cast fails; pixel (1,1) is sampled as
            // the kind's colour.
            assertEquals(expected[position], ((BitmapDrawable) background).getBitmap().getPixel(1, 1));
        }
    }

    @Test
    public void nextAsksForPeopleThenOpensInput() throws Exception {
        TopActivity activity = start();
        activity.findViewById(R.id.nextButton).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("人数を選んでください", shadowOf(alert).getMessage().toString());
        // With the person spinner still on its prompt, only the dialog appears and no activity is
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((Spinner) activity.findViewById(R.id.kindSpinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.personSpinner)).setSelection(3);
        activity.findViewById(R.id.nextButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), next.getComponent().getClassName());
        // The kind position and the person position are passed unchanged. Person position 3 means
        // 3 people.
        assertEquals(2, next.getIntExtra("kindPosition", -1));
        assertEquals(3, next.getIntExtra("person", -1));
    }

    @Test
    public void noticesShowAndOpenTheirUrl() throws Exception {
        // Cleared so that the FirebaseAnalytics log read below is the one made by this test's tap.
        ShadowLog.clear();
        TopActivity activity = start();
        TextView band = activity.findViewById(R.id.infoTextView);
        TextView band2 = activity.findViewById(R.id.info2TextView);
        assertEquals(View.VISIBLE, ((View) band.getParent()).getVisibility());
        assertEquals("ようこそ！名字で席決めへ。新しい機能のお知らせはこちら", band.getText().toString());
        assertEquals("2本目のお知らせです", band2.getText().toString());

        band.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.info-server.example/news.html", open.getDataString());
        // The first FirebaseAnalytics entry must be a select_content event from the tap.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("select_content"));
        // The second band has no url: a tap opens nothing.
        band2.performClick();
        // getNextStartedActivity removes the intent it returns. So null here means the second tap
        // started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyNoticeHidesItsBand() throws Exception {
        // The first notice is empty and the second has text, so each band's visibility is shown to
        // follow its own notice.
        Files.writeString(NOTICES_OVERRIDE, "<div id=\"message\"></div><div id=\"message2\">二本目だけ</div>");
        TopActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.messageFrameLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.infoTextView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message2FrameLayout).getVisibility());
    }

    @Test
    public void newPopupShowsOnceWithItsImageAndLink() throws Exception {
        TopActivity activity = start();
        // Showing the popup records its id under lastPopupId; popupAlreadySeenIsNotShown relies on
        // that key.
        assertEquals("2026-12-01", prefs(activity).getString("lastPopupId", ""));
        FrameLayout top = activity.findViewById(R.id.topFrameLayout);
        // The popup is added over the screen as a second child of the top frame.
        assertEquals(2, top.getChildCount());
        View popup = top.getChildAt(1);
        ImageButton image = popup.findViewById(R.id.popupImageButton);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The 160-pixel width shows the image fetched from the server was set on the button.
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performClick();
        assertEquals("https://www.info-server.example/campaign.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        popup.findViewById(R.id.popupCloseImageButton).performClick();
        // Closing removes the popup view, leaving only the original child.
        assertEquals(1, top.getChildCount());
    }

    @Test
    public void popupAlreadySeenIsNotShown() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // commit() writes synchronously before start(), so the activity sees this id already
        // stored and adds no popup view.
        prefs(context).edit().putString("lastPopupId", "2026-12-01").commit();
        TopActivity activity = start();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.topFrameLayout)).getChildCount());
    }

    @Test
    public void pushTokenIsRegisteredAndSaved() throws Exception {
        TopActivity activity = start();
        String token = prefs(activity).getString("oldregId", "");
        assertTrue(token.startsWith("stub-"));
        // A null default makes this assertion tell an absent key apart from one stored as an empty
        // string.
        assertEquals("", prefs(activity).getString("unRegCheck", null));
        // The registration log must contain the exact token the app saved.
        assertTrue(AppTestSupport.stubLog("push-registrations.log")
                .contains("push.example appName=myojiSeat regId=" + token));
        assertEquals("subscribed to mytopic", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }

    /**
     * Counts the rows kept for one button name in button_link_access_temp. The name is bound as a
     * parameter, so an empty name works, and the cursor is closed by the try block.
     */
    private int storedTaps(Context context, String buttonName) {
        try (Cursor c = SqliteData.getInstance(context, context.getAssets()).getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM button_link_access_temp WHERE button_name = ?", new String[] {buttonName})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void buttonLinkClickIsSentToTheServer() throws Exception {
        TopActivity activity = start();
        // The nanoTime suffix keeps the name unique, so a match in the server log can only come
        // from this call.
        String name = "top-" + System.nanoTime();
        activity.buttonLinkClick(name);
        AppTestSupport.settle();
        assertTrue(AppTestSupport.stubLog("button-access.log")
                .contains("app-server.example appName=myojiSeat buttonName=" + name + " accessDate="));
        // A tap the server accepted leaves no row behind.
        assertEquals(0, storedTaps(activity, name));
    }

    @Test
    public void buttonLinkClickIsStoredOnceWhenItCannotBeSent() throws Exception {
        TopActivity activity = start();
        // No success answer: the server refuses an empty button name.
        activity.buttonLinkClick("");
        AppTestSupport.settle();
        // Exactly one row shows the failed send is stored and not retried into duplicates during
        // settle.
        assertEquals(1, storedTaps(activity, ""));
        // No network.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the tap must be stored without any request, which the absent log line
        // confirms.
        shadowOf(cm).setActiveNetworkInfo(null);
        String name = "offline-" + System.nanoTime();
        activity.buttonLinkClick(name);
        AppTestSupport.settle();
        assertEquals(1, storedTaps(activity, name));
        assertFalse(AppTestSupport.stubLog("button-access.log").contains(name));
    }

    @Test
    public void appsPageLinksOpenOutsideAndVerticalDragsArePinned() throws Exception {
        TopActivity activity = start();
        WebView apps = activity.findViewById(R.id.appsWebView);
        // Returning true keeps the WebView from loading the link itself; the activity instead
        // starts a view intent for it with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(shadowOf(apps).getWebViewClient().shouldOverrideUrlLoading(apps, "market://details?id=x"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=x", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        View.OnTouchListener touch = shadowOf(apps).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // The down event at (10, 20) sets the y the later move is pinned to.
        touch.onTouch(apps, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 200, 0);
        // The listener returns false so the WebView still handles the move. It rewrites the
        // event's y to the down's 20 and keeps x at 40, so only horizontal scrolling takes effect.
        assertFalse(touch.onTouch(apps, move));
        assertEquals(40f, move.getX(), 0.01);
        assertEquals(20f, move.getY(), 0.01);
    }
}
