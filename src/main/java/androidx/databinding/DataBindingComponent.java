package androidx.databinding;

/**
 * The app's binding component, which the data-binding build normally generates. The bindings use no
 * instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
