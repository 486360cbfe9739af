package binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * The binding of a layout that nothing reads through its binding, as the data binding compiler
 * generates it: it maps only the root. Each such layout names its own subclass.
 */
public class RootOnlyBinding extends ViewDataBinding {

    /**
     * -1 keeps a pass pending until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public RootOnlyBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 local fields, because this layout observes nothing.
        super(bindingComponent, root, 0);
        // mapBindings is never called here, so the root's tag is simply cleared before setRootTag.
        root.setTag(null);

        setRootTag(root);
        // This schedules the first pass. Subclasses add no views, so nothing else needs binding
        // first.
        invalidateAll();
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
