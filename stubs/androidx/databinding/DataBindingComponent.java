// Stand-in for androidx.databinding:databinding-runtime (not served here): the component type the
// data-binding compiler generates for an app. This app declares no binding adapters that need an
// instance, so it has no members; bindings pass it along (usually null).
package androidx.databinding;

public interface DataBindingComponent {
}
