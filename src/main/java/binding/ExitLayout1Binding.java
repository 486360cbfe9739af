package binding;

import android.view.View;

/**
 * Binding of exit_layout1, which holds the same views as exit_layout.
 */
public class ExitLayout1Binding extends ExitLayoutBinding {

    public ExitLayout1Binding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // This goes through exit_layout's id table, so both layouts must keep the same view ids.
        super(bindingComponent, root);
    }
}
