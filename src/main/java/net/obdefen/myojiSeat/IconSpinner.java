/*
 * Lays out, in code, one vertically centred horizontal row with 8 dp padding: a 32 dp square icon,
 * then a 16 sp check-text label indented by the same 8 dp. Each child gets a fixed id, so whoever
 * fills the row finds its parts by lookup rather than through fields.
 */
package net.obdefen.myojiSeat;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * テーブルの形選択Spinnerのドロップダウン行（アイコン＋テキスト）。
 * One drop-down row of InputActivity's table shape spinner: an ImageView (R.id.ImageView) and a
 * CheckedTextView (R.id.BarCheckedTextView) that IconSpinnerAdapter fills.
 */
public class IconSpinner extends LinearLayout {

    public IconSpinner(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        ImageView icon = new ImageView(context);
        icon.setId(R.id.ImageView);
        addView(icon, new LayoutParams(dp(32), dp(32)));

        CheckedTextView text = new CheckedTextView(context);
        text.setId(R.id.BarCheckedTextView);
        text.setPadding(pad, 0, 0, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Scales dp by screen density and truncates: at density 1.5, dp(8) is 12 px and dp(32) is
        // 48 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
