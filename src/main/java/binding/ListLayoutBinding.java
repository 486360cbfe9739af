package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.gqzb.cr.R;
import com.utils.MListView;

/**
 * Binding of list_layout, as the data binding compiler generates it.
 */
public class ListLayoutBinding extends ViewDataBinding {

    /**
     * Slots 1 and 2 must match the casts in the private constructor.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.kind_list, 1);
        VIEW_IDS.put(R.id.chal_list, 2);
    }

    public final MListView kindList;
    public final MListView chalList;

    /**
     * -1 keeps a pass pending until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public ListLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has 3 slots: index 0 plus the two lists at 1 and 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, VIEW_IDS));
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

    private ListLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.kindList = (MListView) bindings[1];
        this.chalList = (MListView) bindings[2];
        // The root's tag is cleared before setRootTag links the root to this binding.
        root.setTag(null);

        setRootTag(root);
        // This schedules the first pass, so hasPendingBindings reports true until it has run.
        invalidateAll();
    }
}
