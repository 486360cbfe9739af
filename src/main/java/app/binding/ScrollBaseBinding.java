package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.views.ScrollTextView;

/**
 * Base for layouts whose only exposed view is a ScrollTextView.
 */
public abstract class ScrollBaseBinding extends ViewDataBinding {

    public final ScrollTextView scrollText;

    protected ScrollBaseBinding(Object bindingComponent, View root, int localFieldCount
            , ScrollTextView scrollText) {
        super(bindingComponent, root, localFieldCount);
        this.scrollText = scrollText;
    }
}
