/*
 * Drives one run of the launcher screen and reports what it shows. start() waits for the server,
 * builds TopActivity from an explicit MAIN/LAUNCHER intent and settles pending work. Only then
 * does it read the decor view. That view is first walked depth-first by print() and then drawn
 * into an ARGB bitmap sized from its laid-out width and height.
 */
package net.obdefen.myojiSeat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches the manifest's launcher activity (TopActivity) under Robolectric
 * as Android does, lets its start-up work run against the stub server, prints what the screen
 * shows and saves a picture of it as target/top-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be reachable before setup(), since the activity's start-up work contacts
        // it.
        AppTestSupport.awaitStubServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.obdefen.myojiSeat", "net.obdefen.myojiSeat.TopActivity");
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the window is attached and laid out.
        TopActivity activity = Robolectric.buildActivity(TopActivity.class, launch).setup().get();
        // Called after setup so that work queued during start-up is reflected in the printed tree
        // and the picture.
        AppTestSupport.settle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
        print(root, "");
        // The root must already have a non-zero size; createBitmap throws on a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/top-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/top-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Writes one line per visible view, indenting two spaces per level; an invisible or gone view
     * is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only ids whose top byte is 0x7f, the app's own resource package, are named. Framework
        // ids and generated ids would not resolve to an app entry name.
        if (view.getId() != View.NO_ID && view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        // Spinner is tested before TextView. AdView is a TextView, so its banner text is printed.
        if (view instanceof Spinner) {
            line += " [" + ((Spinner) view).getSelectedItem() + "] of " + ((Spinner) view).getCount();
        } else if (view instanceof WebView) {
            line += " " + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        // A Spinner is a ViewGroup, but its item views are not descended into; the selected item
        // is already on its own line.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
