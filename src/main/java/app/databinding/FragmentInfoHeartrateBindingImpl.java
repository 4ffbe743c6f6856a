/*
 * Concrete binding for the heart-rate info layout. The two-argument constructor maps the inflated
 * views into slots, and the array constructor casts them, hands close, separator and title to the
 * superclass and keeps the CoordinatorLayout root. With no variables or observed fields,
 * executeBindings() only clears mDirtyFlags, which invalidateAll() sets before requesting a
 * rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class FragmentInfoHeartrateBindingImpl extends FragmentInfoHeartrateBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  // view id -> index in the bindings array
  static {
    sViewsWithIds.put(R.id.close, 1);
    sViewsWithIds.put(com.obrorix.empalink.R.id.title, 2);
    sViewsWithIds.put(R.id.separator, 3);
  }

  // dirty flags; non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;

  public FragmentInfoHeartrateBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four slots: slot 0 is the root and slots 1 to 3 come from sViewsWithIds. For example,
    // R.id.separator is registered at 3, so bindings[3] is the separator.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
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
        // Any non-zero value keeps hasPendingBindings() returning true until executeBindings() clears it.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  public FragmentInfoHeartrateBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the superclass parameter order close, separator, title, so the slots are
    // read as 1, 3, 2.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.view.View) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Called last so the first rebind is requested only after every field is assigned.
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No local field is observed, so every change is declined with false.
    switch (localFieldId) {
      default: 
      return false;
    }
  }
}
