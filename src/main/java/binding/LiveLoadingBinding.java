package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.gqzb.cr.R;

/**
 * Binding of live_loading, as the data binding compiler generates it.
 */
public class LiveLoadingBinding extends ViewDataBinding {

    /**
     * Slot 1 must match the cast in the private constructor.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.loading_speed, 1);
    }

    public final TextView loadingSpeed;

    /**
     * -1 keeps a pass pending until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public LiveLoadingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has 2 slots: index 0 plus loading_speed at 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, VIEW_IDS));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions exist, so a pass only clears the flags.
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private LiveLoadingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.loadingSpeed = (TextView) bindings[1];
        // The root's tag is cleared before setRootTag links the root to this binding.
        root.setTag(null);

        setRootTag(root);
        // This schedules the first pass, so hasPendingBindings is true until it runs.
        invalidateAll();
    }
}
