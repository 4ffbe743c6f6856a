/*
 * Builds the info panel's binding from an inflated view tree. The short constructor maps the tree
 * into a six-slot array, and the long one hands slots 1 to 5 to the parent as typed views and
 * keeps slot 0 as the root layout. No variables are bound, so executeBindings only clears the
 * dirty flags that invalidateAll sets at the end of construction.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class AuraInfoBindingImpl extends AuraInfoBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 holds the root, so the ids start
     * at 1.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1L, with every bit set, so the binding counts as pending before the constructor's
     * invalidateAll narrows it to 0x1.
     */
    public long mDirtyFlags = -1L;
    public final ConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.aura_logo, 1);
        sViewsWithIds.put(R.id.aura_title, 2);
        sViewsWithIds.put(R.id.aura_subtitle, 3);
        sViewsWithIds.put(R.id.aura_risk, 4);
        sViewsWithIds.put(R.id.aura_description, 5);
    }

    public AuraInfoBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // The 6 is the slot count: the root plus the five mapped views.
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean onFieldChange(int _id,
            Object _tmpBoundObj,
            int _bindId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * invalidateAll sets bit 0x1, and hasPendingBindings reports pending work until executeBindings clears the flags to 0.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public AuraInfoBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order: description is slot 5,
        // logo 1, risk 4, subtitle 3 and title 2, matching the id table above.
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[5]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared once it has been mapped, and setRootTag then records this
        // binding on the root view before the first invalidate.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
