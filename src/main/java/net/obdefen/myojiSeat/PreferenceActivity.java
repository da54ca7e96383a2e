package net.obdefen.myojiSeat;

import android.os.Bundle;

/**
 * 設定画面（オプションメニュー「設定」から）。
 * Edits the prefs_name file that ResultActivity reads: the Twitter token and token secret, under
 * the keys R.string.twitter_token and R.string.twitter_token_secret.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // アプリ共通の設定ファイルに保存する
        getPreferenceManager().setSharedPreferencesName(getText(R.string.prefs_name).toString());
        addPreferencesFromResource(R.xml.preferences);
    }
}
