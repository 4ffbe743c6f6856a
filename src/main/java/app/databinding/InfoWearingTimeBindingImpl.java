/*
 * Binds the fragment_info_wearing_time layout, which has no variables or expressions. The
 * constructor gathers seven views into an array, passes six of them to the base class and keeps
 * the CoordinatorLayout root, then calls invalidateAll(). executeBindings() only clears the dirty
 * flag, so no pass writes anything to the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class InfoWearingTimeBindingImpl extends FragmentInfoWearingTimeBinding  {

    /**
     * Slots 1 to 6 are found by view id and slot 0 is the root, which is why mapBindings gets a
     * size of 7.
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
        sViewsWithIds.put(com.obrorix.empalink.R.id.content, 5);
        sViewsWithIds.put(R.id.discover, 6);
    }
    // views
    public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;
    /**
     * The constructor's invalidateAll() replaces this with 0x1 before any pass runs.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    public InfoWearingTimeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * The casts follow the order of the base-class parameters: close button, content text,
     * discover button, scroller, separator, title. The 0 means no observed fields.
     */
    public InfoWearingTimeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[6]
            , (androidx.core.widget.NestedScrollView) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // The root is kept here rather than in the base class. Its binding tag is cleared before
        // setRootTag() attaches this binding to the root view.
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // marks all bindings dirty and requests a rebind
        invalidateAll();
    }

    /**
     * Returns true for every id without storing anything, because this layout declares no
     * variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No slots are registered, so no change can arrive here or schedule a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clearing the flag is the whole pass; with no expressions there is nothing to compute or
     * write.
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
            // Flag 0 is the only bit; setting it makes hasPendingBindings() report pending work.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
