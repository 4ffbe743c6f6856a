/*
 * Binds the views of a layout with a CoordinatorLayout root to typed fields, with no variables or
 * expressions to evaluate. The two-argument constructor has mapBindings walk the root into a
 * four-slot array, using sViewsWithIds to place views found by id. It then hands slots 1 to 3 to
 * the base class, and slot 0 holds the root. The dirty-flag methods only track whether a rebind is
 * pending, because executeBindings has nothing to write to the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class HowToUseE4Binding extends HowToUseE4BindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each value is a slot in the mapBindings array. The view with id close lands in slot 1
        // and becomes imageView, title lands in slot 2 and becomes titleView, and separator lands
        // in slot 3.
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(com.obrorix.empalink.R.id.title, 2);
        sViewsWithIds.put(R.id.separator, 3);
    }
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;

    public HowToUseE4Binding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public HowToUseE4Binding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, which frees the tag once the
        // view is held in a field.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Sets bit 0x1 and schedules a rebind, so hasPendingBindings reports true until the first
        // executeBindings resets the flag to 0.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            return true;
    }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

}
