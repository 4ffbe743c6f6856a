/*
 * Binds the views of a realtime screen, including a bottom sheet holding a drawer card and
 * RecyclerView, to the fields of RealtimeBindingBase. It declares no variables: setVariable
 * accepts any id and returns true, and executeBindings only clears the dirty flag. mapBindings
 * collects nine slots, with the CoordinatorLayout root in slot 0 and the eight id-listed views in
 * slots 1 to 8.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class RealtimeBinding extends RealtimeBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pattern, 1);
        sViewsWithIds.put(R.id.settings_button, 2);
        sViewsWithIds.put(R.id.logo_background, 3);
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(R.id.bottom_sheet, 5);
        sViewsWithIds.put(R.id.drawer, 6);
        sViewsWithIds.put(R.id.drawer_dash, 7);
        // The constructor reorders these slots to fit the base parameters. For example,
        // bottom_sheet in slot 5 becomes bottomSheet, the first parameter, and pattern in slot 1
        // becomes patternView, the second to last.
        sViewsWithIds.put(R.id.drawer_recycler_view, 8);
    }

    public RealtimeBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public RealtimeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.google.android.material.card.MaterialCardView) bindings[6]
            , (android.view.View) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Button) bindings[2]
            );
        // rootLayout was set from slot 0 by the base constructor just above, so this clears the
        // root's mapping tag.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Sets bit 0x1 and schedules a rebind. The pending flag stays nonzero until
        // executeBindings runs.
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
            // Returns true for any id without storing the value, because the layout has no
            // variables to hold it.
            return true;
    }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

}
