package androidx.databinding;

/**
 * Written as the data binding compiler generates it: the app declares no binding adapters, so the
 * component has no getters.
 */
public interface DataBindingComponent {
}
