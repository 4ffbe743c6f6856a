/*
 * Builds the dialog binding from an inflated tree whose root is a CardView. The short constructor
 * maps ten ids into an eleven-slot array, and the long one casts slots 1 to 10 for the parent and
 * keeps slot 0 as cardView. There are no variables or observed fields, so onFieldChange and
 * executeBindings do no view work; only the dirty flags move between invalidateAll and
 * executeBindings.
 */
package app.ui.dialog;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class DialogBindingImpl extends DialogBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1L at start sets every bit, so hasPendingBindings is true until invalidateAll narrows the
     * flags to 0x1 in the constructor.
     */
    public long mDirtyFlags = -1L;
    public final CardView cardView;

    static {
        sViewsWithIds.put(R.id.iconView, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.message, 3);
        sViewsWithIds.put(R.id.loading, 4);
        sViewsWithIds.put(R.id.button1view, 5);
        sViewsWithIds.put(R.id.button1, 6);
        sViewsWithIds.put(R.id.button2view, 7);
        sViewsWithIds.put(R.id.button2, 8);
        sViewsWithIds.put(R.id.button3view, 9);
        sViewsWithIds.put(R.id.button3, 10);
    }

    public DialogBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // 11 slots: the card root plus ten ids.
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 11, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean onFieldChange(int _id,
            Object _tmpBoundObj,
            int _bindId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The variable is ignored for every id, yet true is returned.
        return true;
    }

    /**
     * executeBindings only clears the flags and updates no view, since nothing here depends on a variable.
     */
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
     * invalidateAll marks bit 0x1 dirty, and hasPendingBindings then reports pending work until executeBindings clears the flags.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public DialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each button pairs with the slot before it: button1 is slot 6 with its view at 5, button2
        // is 8 with 7, and button3 is 10 with 9.
        super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (android.view.View) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (android.view.View) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
                , (android.view.View) bindings[9]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ProgressBar) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
        this.cardView = (androidx.cardview.widget.CardView) bindings[0];
        // The card's tag is cleared after mapping. setRootTag records this binding on the root,
        // and invalidateAll schedules the first pass.
        this.cardView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
