/*
 * Binds the fragment_status layout. The constructor gathers eight views into an array, passes
 * seven to FragmentStatusBinding and keeps the CoordinatorLayout root, then calls invalidateAll().
 * setViewModel() stores the model, and executeBindings() clears the dirty flags without reading
 * that model or touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

import app.realtime.RealtimeViewModel;

/**
 * Takes a RealtimeViewModel under variable id 2, but executeBindings() writes nothing to the views.
 */
public class StatusBindingImpl extends FragmentStatusBinding  {

    /**
     * Slots 1 to 7 come from these ids and slot 0 is the root, which is why mapBindings gets a
     * size of 8.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(com.obrorix.empalink.R.id.title, 2);
        sViewsWithIds.put(R.id.separator, 3);
        sViewsWithIds.put(R.id.scroller, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
        sViewsWithIds.put(R.id.hint, 6);
        sViewsWithIds.put(R.id.discover, 7);
    }
    // views
    public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;
    /**
     * invalidateAll() in the constructor replaces this with 0x2 before any pass runs.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    public StatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    /**
     * The casts follow FragmentStatusBinding's parameter order: close, discover, hint, recycler
     * view, scroller, separator, title. A local field count of 0 means nothing is observed.
     */
    public StatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.core.widget.NestedScrollView) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // marks all bindings dirty and requests a rebind
        invalidateAll();
    }

    /**
     * Id 2 is cast to RealtimeViewModel, so an object of another type throws ClassCastException.
     * Other ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setViewModel((RealtimeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(RealtimeViewModel ViewModel) {
        super.mViewModel = ViewModel;
    }

    /**
     * Clearing the flags is the whole pass; no view is written.
     */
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
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets flag 1, the full-rebind bit. Flag 0, listed for the model, is never set
            // anywhere in this class.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Always returns false: no slots are registered, so no change ever schedules a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): ViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
