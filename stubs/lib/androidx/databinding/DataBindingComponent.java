// Stand-in for the interface the data-binding compiler generates for the app. The project's hand-made
// binding classes (app.databinding) call no instance binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
