/*
 * Binds a layout to GuidelineSimpleBinding from a 7-slot array. Slot 0 is the constraint-layout
 * root, kept in this class's own rootLayout field, and slots 1 to 6 come from the img, title,
 * unit_of_measure, value, lastAverage and guideline ids. There are no variables or observed
 * fields, so the rebind cycle only sets, clears and reads a dirty flag under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obrorix.healthmonitor.R;

public class MetricCardBindingImpl extends GuidelineSimpleBinding {
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public long dirtyFlags = -1;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public static final SparseIntArray viewIdMap;
    static  {
      viewIdMap = new SparseIntArray();
      viewIdMap.put(R.id.img, 1);
      viewIdMap.put(com.obrorix.empalink.R.id.title, 2);
      viewIdMap.put(R.id.unit_of_measure, 3);
      viewIdMap.put(R.id.value, 4);
      viewIdMap.put(R.id.lastAverage, 5);
      viewIdMap.put(R.id.guideline, 6);
    }

    public MetricCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, viewIdMap));
    }

    public MetricCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in the parent constructor's order: slot 6 (guideline), 1 (img), 5 (lastAverage),
        // 2 (title), 3 (unit_of_measure), then 4 (value).
        super(bindingComponent,root, 0,(androidx.constraintlayout.widget.Guideline) bindings[6],(android.widget.ImageView) bindings[1],(android.widget.TextView) bindings[5],(android.widget.TextView) bindings[2],(android.widget.TextView) bindings[3],

    	(android.widget.TextView) bindings[4]);

        // The root is not a parent field, so it is cast here and its tag cleared before setRootTag
        // ties the binding to it.
        this.rootLayout =(androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves a rebind pending so executeBindings runs once after construction.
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
        // Reports any id as set while storing nothing.
        boolean variableSet = true;
        return variableSet;
    }
}
