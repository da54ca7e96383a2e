/*
 * Shows the about text as a padded scrolling page, built by HowToUseActivity.textPage from
 * R.string.about_text.
 */
package net.obdefen.myojiSeat;

import android.app.Activity;
import android.os.Bundle;

/**
 * アプリ情報画面（オプションメニュー「情報」から）。
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(HowToUseActivity.textPage(this, R.string.about_text));
    }
}
