/*
 * Holds the description text view of a separator row for a subclass that finds it in an inflated
 * layout, and passes the observable slot count on to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SeparatorBaseBinding extends ViewDataBinding {

    public final TextView description;

    public SeparatorBaseBinding(Object bindingComponent, View root, int localFieldCount
            , TextView description
    ) {
        super(bindingComponent, root, localFieldCount);
        this.description = description;
    }
}
