/*
 * Concrete binding for the status card. mapBindings collects the ConstraintLayout root and nine
 * id'd views into ten slots, and the array constructor casts them, hands nine to the superclass
 * and keeps the root as rootLayout. It binds nothing, so mDirtyFlags is the whole binding state:
 * the constructor's invalidateAll() sets it and asks for a rebind, and executeBindings() clears
 * it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class StatusCardBindingImpl extends StatusCardBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  // view id -> index in the bindings array
  static {
    sViewsWithIds.put(R.id.img, 1);
    sViewsWithIds.put(com.obrorix.empalink.R.id.title, 2);
    sViewsWithIds.put(R.id.subtitle, 3);
    sViewsWithIds.put(R.id.whitespace, 4);
    sViewsWithIds.put(R.id.statusIcon, 5);
    sViewsWithIds.put(R.id.loading, 6);
    sViewsWithIds.put(R.id.actionButton, 7);
    sViewsWithIds.put(R.id.separator, 8);
    sViewsWithIds.put(R.id.guideline, 9);
  }

  // dirty flags; non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public StatusCardBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Ten slots: slot 0 is the root and slots 1 to 9 come from sViewsWithIds. For example,
    // R.id.guideline is registered at 9, so bindings[9] is the Guideline.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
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
        // Any non-zero value keeps hasPendingBindings() returning true until executeBindings() sets it back to zero.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  public StatusCardBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are taken in superclass parameter order, which is alphabetical by field name, giving
    // 7, 9, 1, 6, 8, 5, 3, 2, 4.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[7]
        , (androidx.constraintlayout.widget.Guideline) bindings[9]
        , (android.widget.ImageView) bindings[1]
        , (com.airbnb.lottie.LottieAnimationView) bindings[6]
        , (android.view.View) bindings[8]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.view.View) bindings[4]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs after every field is assigned, so the requested first rebind sees a fully built
    // binding.
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Every id reports success, and nothing is stored.
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With a local field count of 0 no field is observed, so every change returns false.
    switch (localFieldId) {
      default: 
      return false;
    }
  }
}
