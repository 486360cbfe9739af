/*
 * Holds the three views of a login layout for subclasses that pass them in already found: a status
 * TextView, a stub proxy and a video view.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.widget.media.IjkVideoView;

public abstract class LoginBaseBinding extends ViewDataBinding {

    public final TextView statusText;
    public final androidx.databinding.ViewStubProxy loginStub;
    public final IjkVideoView videoView;

    protected LoginBaseBinding(Object bindingComponent, View root, int localFieldCount,
                               TextView statusText, androidx.databinding.ViewStubProxy loginStub, IjkVideoView videoView) {
        super(bindingComponent, root, localFieldCount);
        this.statusText = statusText;
        this.loginStub = loginStub;
        this.videoView = videoView;
    }

    /**
     * Returns true for any variable ID without storing the value.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * No observable fields are tracked, so a field change never schedules a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
