package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the login (loading) layout. The layout has no variables or observed fields,
 * so the two abstract hooks are answered here for every subclass.
 */
public abstract class LoadingBaseBinding extends ViewDataBinding {

    public final RelativeLayout rootLayout;
    public final TextView loadText;

    /**
     * The subclass passes the mapped views, already cast, in this order: root layout, then load
     * text.
     */
    protected LoadingBaseBinding(Object bindingComponent, View root, int localFieldCount
            , RelativeLayout rootLayout, TextView loadText) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.loadText = loadText;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * There are no observed fields, so this never requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
