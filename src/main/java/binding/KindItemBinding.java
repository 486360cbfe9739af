package binding;

import android.view.View;

/**
 * Binding of kind_item; nothing in the layout is read through it.
 */
public class KindItemBinding extends RootOnlyBinding {

    public KindItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
