package net.obdefen.myojiSeat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * トップ画面のお知らせ用テロップ。
 * A TextView that always counts as focused, so its MARQUEE ellipsize scrolls without the user
 * touching it (top.xml bands infoTextView and info2TextView).
 */
public class TextViewMarquee extends TextView {

    public TextViewMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // フォーカスがなくても流れるようにする
    @Override
    public boolean isFocused() {
        return true;
    }
}
