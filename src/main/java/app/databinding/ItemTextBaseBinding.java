/*
 * Holds the title, subtitle and indicator text views of a list item for subclasses that find them
 * in an inflated layout; the constructor only stores the views it is given and passes the
 * observable slot count on to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemTextBaseBinding extends ViewDataBinding {

    public final TextView indicator;
    public final TextView subtitle;
    public final TextView title;

    public ItemTextBaseBinding(Object bindingComponent, View root, int localFieldCount
            , TextView indicator
            , TextView subtitle
            , TextView title
    ) {
        super(bindingComponent, root, localFieldCount);
        this.indicator = indicator;
        this.subtitle = subtitle;
        this.title = title;
    }

}
