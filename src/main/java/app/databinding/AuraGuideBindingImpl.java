/*
 * Binds a layout with seven id-mapped views and no variables or observed fields. mapBindings
 * locates the views, and the constructor hands them to GuidelineCardBinding. The rebind cycle only
 * moves a dirty flag: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reads it, each under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obrorix.healthmonitor.R;

public class AuraGuideBindingImpl extends GuidelineCardBinding {
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public long dirtyFlags = -1;

    /**
     * Each view id maps to its slot in the bindings array, and slot 0 is the root, so mapBindings
     * is sized 8 for these 7 ids.
     */
    public static final SparseIntArray viewIdMap;
    static  {
      viewIdMap = new SparseIntArray();
      viewIdMap.put(R.id.imageGuideline, 1);
      viewIdMap.put(R.id.imageView, 2);
      viewIdMap.put(com.obrorix.empalink.R.id.title, 3);
      viewIdMap.put(com.obrorix.empalink.R.id.content, 4);
      viewIdMap.put(R.id.next, 5);
      viewIdMap.put(R.id.buttonGuidelineBottom, 6);
      viewIdMap.put(R.id.paging, 7);
    }

    public AuraGuideBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, viewIdMap));
    }

    public AuraGuideBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slots are passed in the parent constructor's order, not slot order, so slot 6 comes first
      // and the root slot 0 fifth. The 0 before them means no local fields are observed.
      super(bindingComponent,root, 0,(androidx.constraintlayout.widget.Guideline) bindings[6],(android.widget.TextView) bindings[4],(androidx.constraintlayout.widget.Guideline) bindings[1],(android.widget.ImageView) bindings[2],(androidx.constraintlayout.widget.ConstraintLayout) bindings[0]

    	,(android.widget.Button) bindings[5],(android.widget.LinearLayout) bindings[7],(android.widget.TextView) bindings[3]);
        this.rootLayout.setTag(null);
        setRootTag(root);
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
        boolean variableSet = true;
        return variableSet;
    }
}
