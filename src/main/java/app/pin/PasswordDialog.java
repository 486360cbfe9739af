package app.pin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galroro.MainActivity;
import com.gqzb.cr.R;

import java.lang.ref.WeakReference;

public class PasswordDialog extends Dialog {
    private static final String TAG = PasswordDialog.class.getSimpleName();
    private PinWatcher watcher;
    private EditText[] pinFields;
    private StringBuilder input;
    private TextView errorTips;
    private int filledCount;
    private String password = "1313";
    private Activity activity;

    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    private void focusView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ps_layout);
        watcher = new PinWatcher(this);
        pinFields = new EditText[4];
        pinFields[0] = findViewById(R.id.ps_one);
        pinFields[1] = findViewById(R.id.ps_two);
        pinFields[2] = findViewById(R.id.ps_three);
        pinFields[3] = findViewById(R.id.ps_four);
        pinFields[0].addTextChangedListener(watcher);
        pinFields[1].addTextChangedListener(watcher);
        pinFields[2].addTextChangedListener(watcher);
        pinFields[3].addTextChangedListener(watcher);
        errorTips = findViewById(R.id.ps_tips_err);
        input = new StringBuilder();
        filledCount = 0;
        // Focus is requested in a posted runnable so it runs after the content view has been
        // attached.
        errorTips.post(new Runnable() {
            @Override
            public void run() {
                focusView(pinFields[0]);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole process rather than just closing the dialog.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears references once the dialog stops. A later afterTextChanged call would then find
        // null fields.
        input.setLength(0);
        input = null;
        pinFields[0] = null;
        pinFields[1] = null;
        pinFields[2] = null;
        pinFields[3] = null;
        pinFields = null;
        watcher = null;
        errorTips = null;
    }

    /**
     * Static class holding only a weak reference, so a watcher still registered on the fields does
     * not keep the dialog alive.
     */
    private static class PinWatcher implements TextWatcher{
        public PinWatcher(PasswordDialog dialog){
            this.dialogRef = new WeakReference<PasswordDialog>(dialog);
        }
        WeakReference<PasswordDialog> dialogRef;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a field with setText("") fires this watcher again with empty text. This
            // early return keeps those resets from counting as a digit.
            if (TextUtils.isEmpty(s)) return;
            PasswordDialog dialog = dialogRef.get();
            // filledCount stays 4 only while a wrong entry waits to be cleared; typing then is
            // ignored, as the clear below empties every field.
            if(dialog!=null && dialog.filledCount < 4) {
                if (dialog.errorTips.isShown())
                    dialog.errorTips.setVisibility(View.INVISIBLE);
                // The entry is read again from all four fields, so a field typed into again or
                // edited counts once. Each field holds one digit, so filledCount stays at most 4.
                dialog.input.setLength(0);
                for (EditText field : dialog.pinFields) dialog.input.append(field.getText());
                dialog.filledCount = dialog.input.length();
                // The entry is checked once all four fields hold a digit. Until then, focus moves
                // on to the field at index filledCount.
                if (dialog.filledCount == 4) {
                    if (dialog.input.toString().equals(dialog.password)) {
                        // handlePs is only called when the dialog was created from a MainActivity.
                        // With any other host, a correct entry just closes the dialog.
                        if (dialog.activity != null && dialog.activity instanceof MainActivity) {
                            MainActivity ma = (MainActivity) dialog.activity;
                            ma.handlePs(true);
                        }
                        dialog.dismiss();
                    } else {
                        // Wrong PIN: clear all fields and show the error after a short delay
                        dialog.errorTips.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The buffer and counter are reset before the fields are cleared,
                                // so the empty-text callbacks that follow find a fresh state.
                                dialog.input.setLength(0);
                                dialog.filledCount = 0;
                                dialog.errorTips.setVisibility(View.VISIBLE);
                                dialog.pinFields[0].setText("");
                                dialog.pinFields[1].setText("");
                                dialog.pinFields[2].setText("");
                                dialog.pinFields[3].setText("");
                                dialog.focusView(dialog.pinFields[0]);
                            }
                        }, 500);
                    }
                } else dialog.focusView(dialog.pinFields[dialog.filledCount]);
            }
        }
    }
}
