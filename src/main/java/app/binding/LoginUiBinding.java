/*
 * Binds a layout with several root views. The view tree is mapped into three slots, and the stub
 * is wrapped so that the binding it inflates later is linked back here. Each executeBindings pass
 * resets the dirty flag, then runs the stub's binding if one exists.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.gqzb.cr.R;
import com.widget.media.IjkVideoView;

public class LoginUiBinding extends LoginBaseBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // The R.id.login_ui_v view goes to slot 2, which the constructor wraps as the
        // ViewStubProxy.
        VIEW_IDS.put(R.id.login_ui_v, 2);
    }

    private long dirtyFlags = -1L;

    public LoginUiBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 3, null, VIEW_IDS));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
        // This stays null until the stub is inflated, so nothing runs on it before then.
        if (loginStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(loginStub.getBinding());
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    private LoginUiBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
                , (TextView) bindings[1]
                , new androidx.databinding.ViewStubProxy((ViewStub) bindings[2])
                , (IjkVideoView) bindings[0]
        );

        statusText.setTag(null);
        // Links the stub to this binding so that its inflated layout is bound together with this
        // one.
        loginStub.setContainingBinding(this);
        videoView.setTag(null);

        setRootTag(roots);
        invalidateAll();
    }
}
