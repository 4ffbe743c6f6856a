/*
 * Gives every item the same row layout and binding variable, fixed at construction. ItemAdapter
 * uses the layout as the view type, so all rows share one view type.
 */
package app.ui.recycler.adapter.binder;

import com.obrorix.android.recyclerview.adapter.binder.ItemBinder;

public class SimpleItemBinder<T> implements ItemBinder<T> {
    public final int bindingVariable;
    public final int layoutRes;

    public SimpleItemBinder(int bindingVariable, int layoutRes) {
        this.bindingVariable = bindingVariable;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getLayoutRes(T item) {
        return layoutRes;
    }

    @Override
    public int getBindingVariable(T item) {
        return bindingVariable;
    }
}
