/*
 * Shows the how-to-use text as a scrolling page, and supplies textPage, the builder that
 * AboutActivity also uses for its text.
 */
package net.obdefen.myojiSeat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 使い方画面（オプションメニュー「使い方」から）。
 */
public class HowToUseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(textPage(this, R.string.howtouse_text));
    }

    // 文字だけのスクロール画面を作る（AboutActivityと共通）
    static ScrollView textPage(Activity activity, int textId) {
        TextView textView = new TextView(activity);
        textView.setText(textId);
        // Converts 16 dp to pixels, truncated by the cast: at density 2.0 the padding is 32 px on
        // every side.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        return scrollView;
    }
}
