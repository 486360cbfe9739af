package binding;

import android.view.View;

/**
 * Binding of left_anim_layout; nothing in the layout is read through it.
 */
public class LeftAnimLayoutBinding extends RootOnlyBinding {

    public LeftAnimLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
