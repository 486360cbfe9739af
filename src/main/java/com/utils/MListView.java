package com.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that tells its adapters when it only measures itself, so they can hand back a row
 * without filling it.
 */
public class MListView extends ListView {

    public boolean skipBinding;

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While this is set, getView calls come from the measure pass. The finally clears it even
        // if measuring throws, so later layouts still bind rows.
        skipBinding = true;
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } finally {
            skipBinding = false;
        }
    }
}
