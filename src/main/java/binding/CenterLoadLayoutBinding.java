package binding;

import android.view.View;

/**
 * Binding of center_load_layout; nothing in the layout is read through it.
 */
public class CenterLoadLayoutBinding extends RootOnlyBinding {

    /**
     * Only the root is tagged, because no child views are mapped.
     */
    public CenterLoadLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
