package binding;

import android.view.View;

/**
 * Binding of bottom_layout; nothing in the layout is read through it.
 */
public class BottomLayoutBinding extends RootOnlyBinding {

    /**
     * Only the root is tagged, because no child views are mapped.
     */
    public BottomLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
