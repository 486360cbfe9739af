/*
 * Offers to install a downloaded update package. Install hands the file from setApkFile to an
 * installer helper, and cancel dismisses the dialog. Both buttons share one click handler, which
 * holds the dialog only weakly.
 */
package player;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gqzb.cr.R;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateDialog extends Dialog {
    private TextView tipsView;
    private Button installButton;
    private Button cancelButton;
    private Context context;
    private File apkFile;
    private ClickHandler listener;

    public UpdateDialog(Context context, int themeResId, String tips) {
        super(context, themeResId);
        super.setContentView(R.layout.download_update_view);
        this.context = context;
        this.listener = new ClickHandler(this);
        // When tips is empty, the layout's own text stays in place and tipsView is left unset.
        if(!TextUtils.isEmpty(tips)) {
            tipsView = findViewById(R.id.download_update_tips);
            tipsView.setText(tips);
        }
        installButton = findViewById(R.id.download_update_install);
        cancelButton = findViewById(R.id.download_update_cancel);
        installButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Detaches the click handler and drops the view and context references once the dialog stops,
     * so the buttons no longer react after that.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.listener = null;
        this.installButton.setOnClickListener(null);
        this.cancelButton.setOnClickListener(null);
        this.cancelButton = null;
        this.installButton = null;
        this.tipsView = null;
        this.context  = null;
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }

    private static class ClickHandler implements View.OnClickListener {
        private final WeakReference<UpdateDialog> dialogRef;

        public ClickHandler(UpdateDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onClick(View view) {
            UpdateDialog dialog = dialogRef.get();
            // The dialog may already have been collected, and in that case the click is ignored.
            if(dialog == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.download_update_cancel:
                    dialog.dismiss();
                    break;
                case R.id.download_update_install:
                    // Installs whatever file setApkFile last stored, using the application context
                    // rather than the dialog's context.
                    Utils.installAPKF(AppMain.getAppCtx(), "com.gqzb.cr.fileprovider", dialog.apkFile);
                    break;
            }
        }
    }
}
