package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views shared by exit_layout and exit_layout1. The layouts have no variables or
 * observed fields, so the two abstract hooks are answered here for both subclasses.
 */
public abstract class ExitLayoutBinding extends ViewDataBinding {

    public final TextView versionTips;
    public final TextView userId;
    public final TextView dayTips;
    public final Button exitButton;
    public final Button cancelButton;

    /**
     * The views arrive already cast from the subclass's bindings array. A slot whose id the layout
     * lacks is null.
     */
    protected ExitLayoutBinding(Object bindingComponent, View root, int localFieldCount
            , TextView versionTips, TextView userId, TextView dayTips, Button exitButton, Button cancelButton) {
        super(bindingComponent, root, localFieldCount);
        this.versionTips = versionTips;
        this.userId = userId;
        this.dayTips = dayTips;
        this.exitButton = exitButton;
        this.cancelButton = cancelButton;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * Nothing is observed (the subclass passes 0 local fields), so no field change ever asks for a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
