/*
 * Robolectric tests of ResultActivity, the seating result screen, run with native graphics so the
 * plan can be drawn to a real bitmap and its pixels read. Tests build the screen from the extras
 * InputActivity sends and wait through the drum-roll dialog and the plan's creation. They then
 * check the header, seat order and coordinates, per-shape layout, the one-more and fortune
 * buttons, seat taps that launch other apps or store pages, sharing the plan as a JPEG through a
 * fake media provider, and the timing of the rating prompt. Several tests set fields directly and
 * call seatPosition or fortunePerson without any screen.
 */
package net.obdefen.myojiSeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {
    /**
     * Three men and two women, the default party, also used by MenuScreensTest.
     */
    static final List<String> MEN = Arrays.asList("田中", "鈴木", "高橋");
    static final List<String> WOMEN = Arrays.asList("佐藤", "伊藤");

    @Before
    public void media() {
        // ShadowMediaPlayer needs media info for a source before it can be prepared, so every
        // source gets a 1000 ms duration and the drum roll and win sound can actually play.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Builds the intent as InputActivity would: style and tableNum are spinner positions, kind is
     * 0, time is 18, and the date's month is already one-based.
     */
    static Intent result(int style, int tableNum, List<String> men, List<String> women) {
        return new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putStringArrayListExtra("menList", new ArrayList<>(men))
                .putStringArrayListExtra("womenList", new ArrayList<>(women))
                .putExtra("kind", 0).putExtra("time", 18).putExtra("tableNum", tableNum)
                .putExtra("tableStyle", style).putExtra("deskCount", 0)
                .putExtra("year", 2026).putExtra("month", 12).putExtra("day", 24);
    }

    /** Opens the result screen as InputActivity does and waits for the plan and the dialog's end. */
    static ResultActivity open(Intent intent) throws Exception {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        waitForResult(activity);
        return activity;
    }

    static void waitForResult(ResultActivity activity) throws Exception {
        // Done means the plan view exists, no button action is still pending and the latest dialog
        // is closed; waitUntil needs this twice in a row and gives up quietly after 10 s, leaving
        // a hang to the caller's later assertions.
        AppTestSupport.waitUntil(() -> activity.drawingView != null && !activity.buttonTapped
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
    }

    /** Draws the plan as the screen would, at the size onMeasure asks for. */
    private static Bitmap draw(View view) {
        // requestLayout drops any cached measure so onMeasure runs again for the current shape and
        // table count; UNSPECIFIED lets the view choose its own size.
        view.requestLayout();
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Joins the sex codes in seat order, 0 for a man and 1 for a woman: man, woman, man, woman,
     * man gives 01010.
     */
    private static String sexes(ResultActivity activity) {
        StringBuilder s = new StringBuilder();
        for (HashMap<String, String> row : activity.nameList) {
            s.append(row.get("sex"));
        }
        return s.toString();
    }

    private static List<String> names(ResultActivity activity) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : activity.nameList) {
            names.add(row.get("myoji"));
        }
        return names;
    }

    private static int colour(android.graphics.drawable.Drawable drawable) {
        // Samples the pixel at (12,12) of the drawable's bitmap, so the drawable must be a
        // BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(12, 12);
    }

    @Test
    public void resultOpensWithDialogDrumRollHeaderAndPlan() throws Exception {
        // Built without open(), so the dialog and the drum roll can be seen while they are still
        // running.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, result(0, 0, MEN, WOMEN)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("相性のいい席は？", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(activity.mp.isPlaying());
        // The header joins the date, time 18 shown as the 6 p.m. label, and the kind 0 label.
        assertEquals("2026年12月24日午後6時~ 飲み会・会食", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        AppTestSupport.waitUntil(() -> ((ImageView) dialog.findViewById(R.id.imageView)).getDrawable() != null);
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable());

        // The plan view goes into the layout while the dialog is still up, and the dialog closes
        // only afterwards.
        AppTestSupport.waitUntil(() -> activity.drawingView != null);
        assertTrue(dialog.isShowing());
        assertEquals(activity.drawingView, ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildAt(0));
        waitForResult(activity);
        assertFalse(dialog.isShowing());

        // Recreated, as on rotation, the screen reads its extras again and draws the plan.
        ResultActivity recreated = Robolectric.buildActivity(ResultActivity.class, activity.getIntent()).setup().recreate().get();
        waitForResult(recreated);
        // The recreated screen rebuilt all five seats from its extras.
        assertEquals(5, recreated.nameList.size());
        draw(recreated.drawingView);
    }

    @Test
    public void drumRollIsSilentOutsideNormalRingerMode() throws Exception {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Outside normal ringer mode, the drum roll must not play.
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ResultActivity activity = open(result(0, 0, MEN, WOMEN));
        assertFalse(activity.mp.isPlaying());
    }

    @Test
    public void withoutNamesInputOpensInstead() {
        // An intent without name lists sends the user to InputActivity instead of drawing a plan.
        Intent noLists = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("kind", 0);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, noLists).setup().get();
        assertEquals(InputActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyShapeSeatsEveryoneInsideTheMeasuredPlan() throws Exception {
        // Four men and three women at table position 1, which means two long tables.
        ResultActivity activity = open(result(0, 1, Arrays.asList("田中", "鈴木", "高橋", "山本"),
                Arrays.asList("佐藤", "伊藤", "中村")));
        // Expected seats below are in dp, scaled by density and truncated to int, the rounding the
        // screen's coordinates must match.
        float d = activity.getResources().getDisplayMetrics().density;
        // 7 people at 2 long tables: 4 then 3, each table's first half on the left.
        draw(activity.drawingView);
        // x,y in dp for seat j in nameList order: seats 0 to 3 fill table one, two per side at x 0
        // and 206, and seats 4 to 6 fill table two, 175 dp lower.
        int[][] seats = {{0, 30}, {0, 110}, {206, 30}, {206, 110}, {0, 205}, {0, 285}, {206, 205}};
        for (int j = 0; j < seats.length; j++) {
            HashMap<String, String> row = activity.nameList.get(j);
            assertEquals("seat " + j, (int) (seats[j][0] * d), Integer.parseInt(row.get("x")));
            assertEquals("seat " + j, (int) (seats[j][1] * d), Integer.parseInt(row.get("y")));
        }

        assertEveryShapeSeatsEveryone(activity);
        // Reseats a single man, so the shape sweep also covers a party of one.
        activity.menList = new ArrayList<>(Arrays.asList("田中"));
        activity.womenList = new ArrayList<>();
        activity.seatPosition();
        assertEveryShapeSeatsEveryone(activity);
    }

    /** Each shape, at 1 and at 3 tables, draws every seat inside the measured plan, none on another. */
    private static void assertEveryShapeSeatsEveryone(ResultActivity activity) {
        // Seat icon size of 48 dp, used both to keep each seat's box inside the bitmap and to find
        // its centre pixel.
        int seat = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (int style = 0; style <= 4; style++) {
            // Table positions 0 and 2 mean one and three tables.
            for (int tables : new int[] {0, 2}) {
                activity.tableStylePosition = style;
                activity.tableNumPosition = tables;
                Bitmap plan = draw(activity.drawingView);
                Set<String> taken = new HashSet<>();
                for (HashMap<String, String> row : activity.nameList) {
                    int x = Integer.parseInt(row.get("x"));
                    int y = Integer.parseInt(row.get("y"));
                    String where = "style " + style + ", " + (tables + 1) + " tables, " + row.get("myoji");
                    // x,y is the seat's top-left corner, and its whole 48 dp box must fit inside
                    // the measured bitmap.
                    assertTrue(where, x >= 0 && y >= 0 && x + seat <= plan.getWidth() && y + seat <= plan.getHeight());
                    // add returns false for a corner already taken, which catches two people on
                    // one seat.
                    assertTrue(where, taken.add(x + "," + y));
                    // The seat icon is drawn there: man blue, woman pink.
                    int pixel = plan.getPixel(x + seat / 2, y + seat / 2);
                    assertEquals(where, row.get("sex").equals("0") ? 0xFF3A7BD5 : 0xFFE0507A, pixel);
                }
            }
        }
    }

    @Test
    public void seatPositionFortuneAndPlanOrders() {
        // A bare instance with fields set by hand; seatPosition and fortunePerson need only the
        // lists, the date, the time and resultCount.
        ResultActivity activity = new ResultActivity();
        activity.menList = new ArrayList<>(MEN);
        activity.womenList = new ArrayList<>(WOMEN);
        activity.year = 2026;
        activity.month = 12;
        activity.day = 24;
        activity.time = 18;
        // resultCount picks which of three plans seatPosition builds, so the same party gets a
        // different order for 1, 2 and 3.
        activity.resultCount = 1;
        activity.seatPosition();
        // Plan 1 alternates sexes, starting with a man: 01010.
        assertEquals(Arrays.asList("鈴木", "伊藤", "高橋", "佐藤", "田中"), names(activity));
        assertEquals("01010", sexes(activity));
        activity.resultCount = 2;
        activity.seatPosition();
        // Plan 2 puts two men first and then alternates: 00101.
        assertEquals(Arrays.asList("高橋", "鈴木", "佐藤", "田中", "伊藤"), names(activity));
        assertEquals("00101", sexes(activity));
        activity.resultCount = 3;
        activity.seatPosition();
        assertEquals(Arrays.asList("高橋", "佐藤", "田中", "鈴木", "伊藤"), names(activity));
        // With these fields fixed, fortunePerson's result is fixed too: the chosen name plus さん
        // and the sex in brackets.
        activity.fortunePerson();
        assertEquals("高橋さん(男性)", activity.fortunePerson);

        // Unequal groups: the one man sits in the middle of the women; 5 men and 2 women alternate
        // as far as they go.
        activity.resultCount = 1;
        activity.menList = new ArrayList<>(Arrays.asList("田中"));
        activity.womenList = new ArrayList<>(Arrays.asList("佐藤", "伊藤", "中村", "小林"));
        activity.seatPosition();
        // One man among four women sits in the middle: 11011.
        assertEquals("11011", sexes(activity));
        activity.menList = new ArrayList<>(Arrays.asList("田中", "鈴木", "高橋", "山本", "渡辺"));
        activity.womenList = new ArrayList<>(Arrays.asList("佐藤", "伊藤"));
        activity.seatPosition();
        // Five men and two women: each woman sits between men, and the remaining men fill the
        // rest, giving 0010010.
        assertEquals("0010010", sexes(activity));
        // One person.
        activity.menList = new ArrayList<>();
        activity.womenList = new ArrayList<>(Arrays.asList("佐藤"));
        activity.seatPosition();
        // A lone person still fills nameList and can be picked by fortunePerson.
        assertEquals(Arrays.asList("佐藤"), names(activity));
        activity.fortunePerson();
        assertEquals("佐藤さん(女性)", activity.fortunePerson);
    }

    @Test
    public void oneMoreCyclesThreePlans() throws Exception {
        ResultActivity activity = open(result(0, 0, MEN, WOMEN));
        View button = activity.findViewById(R.id.oneMoreButton);
        TextView header = activity.findViewById(R.id.textView1);
        // Each step holds the resultCount expected after the click, then the button colour and the
        // header icon colour for that plan; the count runs 2, 3, then back to 1.
        int[][] expected = { // resultCount, button colour, header icon colour
                {2, 0xFFB8E0A8, 0xFFB0B0B8}, {3, 0xFFF6D77A, 0xFFB87333}, {1, 0xFF9CCBF0, 0xFFE6B422}};
        for (int[] step : expected) {
            button.performClick();
            button.performClick(); // ignored while the dialog is up
            assertEquals(step[0], activity.resultCount);
            waitForResult(activity);
            // getCurrent unwraps the state-list background to the GradientDrawable of the current
            // state.
            GradientDrawable background = (GradientDrawable) button.getBackground().getCurrent();
            assertEquals(step[1], background.getColor().getDefaultColor());
            assertEquals(step[2], colour(header.getCompoundDrawables()[0]));
        }
        // After three clicks the count is back at 1, so the first plan's 01010 order returns.
        assertEquals("01010", sexes(activity));
    }

    @Test
    public void fortuneNamesTheLuckiestWithTheWinSound() throws Exception {
        ResultActivity activity = open(result(0, 0, MEN, WOMEN));
        // The fortune button opens the same dialog with a different title, and afterwards an alert
        // congratulating the chosen person while the win sound plays.
        activity.findViewById(R.id.fortuneButton).performClick();
        assertEquals("この中で最も幸運な人は？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString());
        waitForResult(activity);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("高橋さん(男性)です。おめでとうございます！"));
        assertTrue(activity.shortSoundWin.isPlaying());
    }

    /**
     * Sends a down event 10 px inside the seat's top-left corner; a true return shows the plan
     * took the touch, and the menu it opened is returned.
     */
    private static AlertDialog tapSeat(ResultActivity activity, int index) {
        HashMap<String, String> row = activity.nameList.get(index);
        long t = SystemClock.uptimeMillis();
        assertTrue(activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                Integer.parseInt(row.get("x")) + 10, Integer.parseInt(row.get("y")) + 10, 0)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void install(String packageName) {
        // Registers a package by name only, enough for the screen's installed check to find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void seatTapOpensTheOtherAppsOrTheirStorePages() throws Exception {
        ResultActivity activity = open(result(0, 0, MEN, WOMEN));
        draw(activity.drawingView);
        String name = activity.nameList.get(1).get("myoji");
        // Seat 1 is a woman in plan 1, so the third item asks for her fortune, marked 女性.
        AlertDialog list = tapSeat(activity, 1);
        CharSequence[] items = shadowOf(list).getItems();
        assertEquals(3, items.length);
        assertEquals("本日、" + name + "さん(女性)の運勢は？", items[2].toString());

        // With nothing installed, item 0 asks whether to go to the store, and the positive button
        // opens that package's market page.
        shadowOf(list).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.myoji_android_not_installed), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's action reaches the activity only after the main looper runs, hence
        // the idle.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=net.obdefen.myojiAndroid", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(tapSeat(activity, 1)).clickOnItem(1);
        assertEquals(activity.getString(R.string.myoji_chemistry_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Once the three packages exist, each item starts its app's activity directly; items 0 and
        // 2 pass the surname as myojiKanji, and item 2 also passes the sex code.
        install("net.obdefen.myojiAndroid");
        install("net.obdefen.myojiChemistry");
        install("net.obdefen.myojiOmikuji");
        shadowOf(tapSeat(activity, 1)).clickOnItem(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.obdefen.myojiAndroid.SearchResultActivity", intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("myojiKanji"));
        shadowOf(tapSeat(activity, 1)).clickOnItem(1);
        assertEquals("net.obdefen.myojiChemistry.TopActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(tapSeat(activity, 1)).clickOnItem(2);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.obdefen.myojiOmikuji.LotteryActivity", intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("myojiKanji"));
        // The sex arrives as the string 1, the same code nameList holds for a woman.
        assertEquals("1", intent.getStringExtra("sex"));
    }

    @Test
    public void jinjaAndReviewButtonsOpenTheirApps() throws Exception {
        ResultActivity activity = open(result(0, 0, MEN, WOMEN));
        // The rating button always opens this app's own store page.
        activity.findViewById(R.id.reviewButton).performClick();
        assertEquals("market://details?id=net.obdefen.myojiSeat", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.jinjaBukkakuButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.jinja_not_installed), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=net.jinja_bukkaku.jinja", shadowOf(activity).getNextStartedActivity().getDataString());

        install("net.jinja_bukkaku.jinja");
        // The installed package is launched through a launchable activity, so the test registers
        // one with a MAIN/LAUNCHER filter for the screen to resolve.
        ComponentName main = new ComponentName("net.jinja_bukkaku.jinja", "net.jinja_bukkaku.jinja.MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        activity.findViewById(R.id.jinjaBukkakuButton).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /** MediaStore's images, as the host gives them: each insert gets a file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps each inserted item uri to a temp file; static so the test can read the written JPEG
         * after sharing.
         */
        static final Map<Uri, File> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from 1 by map size, so the first insert gives uri/1; they stay unique
            // only because nothing is ever removed.
            Uri item = ContentUris.withAppendedId(uri, FILES.size() + 1);
            try {
                FILES.put(item, File.createTempFile("media", ".jpg"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the backing file in the requested mode, so the screen can write the JPEG bytes
            // into it.
            return ParcelFileDescriptor.open(FILES.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareAsksForPermissionThenSharesThePlanAsJpeg() throws Exception {
        ResultActivity activity = open(result(0, 0, MEN, WOMEN));
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Without the grant, share only requests READ_EXTERNAL_STORAGE.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Drains the permission request's started intent, so the next read sees only what share
        // starts.
        shadowOf(activity).getNextStartedActivity(); // the host's permission screen

        // Once a rationale should be shown, share explains in a dialog, and its positive button
        // opens this app's settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ストレージへのアクセスを許可してください", shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:net.obdefen.myojiSeat", settings.getDataString());

        // With the permission granted, storage mounted and a provider under the media authority,
        // share writes the plan and opens a chooser.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("相性のいい席はこちら!"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] jpeg = Files.readAllBytes(MediaProvider.FILES.get(image).toPath());
        // FF D8 is the JPEG start-of-image marker, so the written file is a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void reviewIsAskedForTwoWeeksAfterTheFirstResult() throws Exception {
        // The prompt's service action is made unbindable, so under test the prompt can never
        // actually appear.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        long before = System.currentTimeMillis();
        ResultActivity activity = open(result(0, 0, MEN, WOMEN));
        SharedPreferences prefs = prefs(activity);
        // The first result stamps evalDialogTime with the current time.
        assertTrue(prefs.getLong("evalDialogTime", 0) >= before);

        // Thirteen days in ms is 13 × 24 × 60 × 60 × 1000 = 1,123,200,000, short of the two-week
        // gap, so the next result leaves the stamp alone.
        long thirteenDaysAgo = System.currentTimeMillis() - 13L * 24 * 60 * 60 * 1000;
        prefs.edit().putLong("evalDialogTime", thirteenDaysAgo).commit();
        activity.findViewById(R.id.oneMoreButton).performClick();
        waitForResult(activity);
        assertEquals(thirteenDaysAgo, prefs.getLong("evalDialogTime", 0));

        // Fifteen days ago is past the gap, so the fortune result stamps the time again.
        prefs.edit().putLong("evalDialogTime", System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000).commit();
        before = System.currentTimeMillis();
        activity.findViewById(R.id.fortuneButton).performClick();
        waitForResult(activity);
        assertTrue(prefs.getLong("evalDialogTime", 0) >= before);
        // The review service can't be reached; the screen goes on working.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Despite the failed prompt, the screen's alert is up and the activity is not finishing.
        assertFalse(activity.isFinishing());
    }
}
