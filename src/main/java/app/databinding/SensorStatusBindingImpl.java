/*
 * Binds a layout to SensorStatusBinding from a 10-slot array that mapBindings fills. Slot 0 is the
 * constraint-layout root, kept in this class's own rootLayout field, and slots 1 to 9 come from
 * nine view ids. With no variables or observed fields, invalidateAll sets a dirty flag and
 * requests a rebind, executeBindings clears it and hasPendingBindings reads it, each under the
 * instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obrorix.healthmonitor.R;

public class SensorStatusBindingImpl extends SensorStatusBinding {
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public long dirtyFlags = -1;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Slot numbers here match the indices read in the constructor; for example, statusIcon is slot
     * 6 and loading is slot 7.
     */
    public static final SparseIntArray viewIdMap;
    static  {
      viewIdMap = new SparseIntArray();
      viewIdMap.put(R.id.img, 1);
      viewIdMap.put(com.obrorix.empalink.R.id.title, 2);
      viewIdMap.put(R.id.subtitle, 3);
      viewIdMap.put(R.id.glow, 4);
      viewIdMap.put(R.id.whitespace, 5);
      viewIdMap.put(R.id.statusIcon, 6);
      viewIdMap.put(R.id.loading, 7);
      viewIdMap.put(R.id.separator, 8);
      viewIdMap.put(R.id.guideline, 9);
    }

    public SensorStatusBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 covers the root in slot 0 plus the nine mapped slots 1 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, viewIdMap));
    }

    public SensorStatusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot fills the parent field of the same name, passed in the parent's order: glow is
        // slot 4, guideline 9, img 1, loading 7, separator 8, statusIcon 6, subtitle 3, title 2
        // and whitespace 5.
        super(bindingComponent,root, 0,(android.widget.ImageView) bindings[4],(androidx.constraintlayout.widget.Guideline) bindings[9],(android.widget.ImageView) bindings[1],(com.airbnb.lottie.LottieAnimationView) bindings[7],(android.view.View) bindings[8],(android.widget.ImageView) bindings[6],(android.widget.TextView) bindings[3],(android.widget.TextView) bindings[2],(android.view.View) bindings[5]

    	);

        this.rootLayout =(androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Begins pending so executeBindings runs once after construction.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first executeBindings clears the flag, and
            // again after each invalidateAll.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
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
        return variableSet;
    }
}
