/*
 * Binds a pairing screen's views and accepts a PairingViewModel variable, which no view reads.
 * mapBindings fills a ten-slot array from the root and the nine ids in sViewsWithIds. The
 * constructor passes every slot to the base class, including slot 0, the ConstraintLayout root.
 * setVariable routes variable id 2 to setViewModel, which stores the reference without touching
 * the dirty flags or scheduling a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;
import com.obrorix.healthmonitor.ui.pairing.PairingViewModel;

public class PairingBinding extends PairingBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageGuideline, 1);
        sViewsWithIds.put(R.id.imageView, 2);
        sViewsWithIds.put(com.obrorix.empalink.R.id.title, 3);
        sViewsWithIds.put(R.id.serial, 4);
        sViewsWithIds.put(com.obrorix.empalink.R.id.content, 5);
        sViewsWithIds.put(R.id.discoveringLabel, 6);
        sViewsWithIds.put(R.id.discoveringProgress, 7);
        sViewsWithIds.put(R.id.btnConnect, 8);
        // Slot numbers are array indices, not screen order. For example, btnConnect fills slot 8,
        // which is the first view passed to the base constructor, and marginBottom fills slot 9, a
        // second Guideline.
        sViewsWithIds.put(R.id.marginBottom, 9);
    }

    public PairingBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public PairingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the root's mapping tag now that the view is held in a field.
        this.rootLayout.setTag(null);

        setRootTag(root);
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
            // Any nonzero value makes hasPendingBindings return true, and executeBindings resets
            // it to 0, so 0x2 works the same as the 0x1 used by the other bindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the variable id this layout uses for viewModel. Any other id leaves the binding
        // unchanged and returns false, so the caller learns the variable does not belong to this
        // layout.
        if (2 == variableId) {
            setViewModel((PairingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PairingViewModel ViewModel) {
        // Only stores the model. Unlike SettingsBinding.setViewModel, it sets no dirty bit, sends
        // no property notification and requests no rebind.
        this.viewModel = ViewModel;
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

}
