package com.rendara.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.rendara.R;

/**
 * Shows the login log text in R.id.log_detail_text (layout log_detail_layout).
 */
public class LogDetailDialog extends Dialog {
    private TextView textView;

    public LogDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout is set before findViewById, which searches it.
        setContentView(R.layout.log_detail_layout);
        textView = findViewById(R.id.log_detail_text);
    }

    /**
     * Called off the UI thread: the text is set on the main looper.
     */
    public void loadLogDetail(final String text) {
        // setText must run on the UI thread, so it is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }
}
