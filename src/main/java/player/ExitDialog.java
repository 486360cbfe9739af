/*
 * Shows an exit prompt with the app version, user ID and expiry text. The user can confirm exit,
 * which is reported to a ResultListener as true, or cancel, which dismisses the dialog. Each
 * button reacts on its first touch event and then swallows the click that follows. The buttons
 * share one touchHandled flag so that an action fires once per press. Presses that produce only a
 * click, such as key presses, go through the click path instead. Back closes the dialog.
 */
package player;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.gqzb.cr.R;
import com.rendara.data.UsrInfo;
import com.utils.AppMain;

import app.binding.ExitLayoutBinding;

public class ExitDialog extends Dialog {
    private ExitLayoutBinding binding;
    private Context context;
    /**
     * Set once a touch has already acted, and cleared by the next click on either button so that
     * this click does nothing.
     */
    private boolean touchHandled = false;
    private ResultListener resultListener;

    public ExitDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.exit_layout1, null, false);
        super.setContentView(binding.getRoot());
        try {
            // If the package lookup fails, the version line keeps whatever text the layout gives
            // it.
            String versionName = AppMain.getAppCtx().getPackageManager().getPackageInfo(AppMain.getAppCtx().getPackageName(), 0).versionName;
            binding.versionTips.setText(AppMain.getAppRes().getString(R.string.ver_tips, versionName));
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        binding.userId.setText(AppMain.getAppRes().getString(R.string.user_id, UsrInfo.Ins().getUsrID()));
        binding.dayTips.setText(AppMain.getAppRes().getString(R.string.day_tips, UsrInfo.Ins().getExpire()));
        binding.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click that comes right after a handled touch was already acted on in onTouch,
                // so here it only resets the flag.
                if(touchHandled) {
                    touchHandled = false;
                    return;
                }
                if(resultListener != null) {
                    resultListener.onResult(true);
                }
            }
        });
        // a touch acts right away; the click that follows it is then skipped
        binding.exitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The up event is left alone so the press completes and a click is delivered. The
                // first other event of the press, normally the down event, runs the action, and
                // later move events find the flag already set. Returning false lets the view
                // handle the touch normally.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return false;
                }
                if(!touchHandled) {
                    touchHandled = true;
                    if(resultListener != null) {
                        resultListener.onResult(true);
                    }
                }
                return false;
            }
        });

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(touchHandled) {
                    touchHandled = false;
                    return;
                }
                dismiss();
            }
        });

        binding.cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return false;
                }
                if(!touchHandled) {
                    touchHandled = true;
                    dismiss();
                }
                return false;
            }
        });
        // Runs from the view's message queue after onCreate returns, and puts the exit button in
        // focus so that key navigation starts there.
        binding.exitButton.post(new Runnable() {
            @Override
            public void run() {
                binding.exitButton.setFocusable(true);
                binding.exitButton.setFocusableInTouchMode(true);
                binding.exitButton.requestFocus();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog without reporting any result to the listener.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.context = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setOnResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface ResultListener {
        void onResult(boolean isExit);
    }
}
