package binding;

import android.view.View;

/**
 * Binding of epg_item; nothing in the layout is read through it.
 */
public class EpgItemBinding extends RootOnlyBinding {

    /**
     * Only the root is tagged, because no child views are mapped.
     */
    public EpgItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
