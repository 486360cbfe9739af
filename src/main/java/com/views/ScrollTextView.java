package com.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls sideways for ever, without needing focus.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end. Single line and MARQUEE ellipsize are
        // both needed for the text to scroll.
        setMarqueeRepeatLimit(-1);
    }

    /** The marquee runs only on a focused view, so this one always says it is. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
