package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.gqzb.cr.R;

/**
 * Binding of exit_layout1, as the data binding compiler generates it.
 */
public class ExitLayout1Binding extends app.binding.ExitLayoutBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.version_tips, 1);
        VIEW_IDS.put(R.id.user_id, 2);
        VIEW_IDS.put(R.id.day_tips, 3);
        VIEW_IDS.put(R.id.exit_button, 4);
        VIEW_IDS.put(R.id.cancel_button, 5);
    }

    private long dirtyFlags = -1L;

    public ExitLayout1Binding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, VIEW_IDS));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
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

    private ExitLayout1Binding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (Button) bindings[4]
                , (Button) bindings[5]
        );

        root.setTag(null);

        setRootTag(root);
        invalidateAll();
    }
}
