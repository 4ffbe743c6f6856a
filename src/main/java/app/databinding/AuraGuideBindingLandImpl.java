/*
 * Binds a layout to AuraGuideBinding, taking views from an 8-slot array that mapBindings fills
 * from the id map, with slot 0 as the root. It has no variables or observed fields, so
 * invalidateAll, executeBindings and hasPendingBindings only set, clear and read a dirty flag
 * under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obrorix.healthmonitor.R;

public class AuraGuideBindingLandImpl extends AuraGuideBinding {
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public long dirtyFlags = -1;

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

    public AuraGuideBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, viewIdMap));
    }

    public AuraGuideBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type of the field it fills. For example, slot 6, the
        // buttonGuidelineBottom view, becomes guidelineStart, slot 4, the content view, becomes
        // textLabel, and slot 0 becomes rootLayout.
        super(bindingComponent,root, 0,(androidx.constraintlayout.widget.Guideline) bindings[6],(android.widget.TextView) bindings[4],(androidx.constraintlayout.widget.Guideline) bindings[1],(android.widget.ImageView) bindings[2],(androidx.constraintlayout.widget.ConstraintLayout) bindings[0]

    	,(android.widget.Button) bindings[5],(android.widget.LinearLayout) bindings[7],(android.widget.TextView) bindings[3]);
        // rootLayout is the slot-0 root stored by the super call, so its tag can only be cleared
        // after that call. setRootTag then ties this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts with a pending rebind so executeBindings runs once after construction.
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
        // No observables are registered, so a change never asks for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }
}
