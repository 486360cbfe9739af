/*
 * Holds the single ScrollTextView of a scroll layout for subclasses. No variables are declared, so
 * setVariable accepts any ID and field changes never trigger a rebind.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.views.ScrollTextView;

public abstract class ScrollBaseBinding extends ViewDataBinding {

    public final ScrollTextView scrollText;

    protected ScrollBaseBinding(Object bindingComponent, View root, int localFieldCount
            , ScrollTextView scrollText) {
        super(bindingComponent, root, localFieldCount);
        this.scrollText = scrollText;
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
