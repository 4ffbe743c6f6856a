/*
 * Concrete binding for the splash status layout. mapBindings puts the ConstraintLayout root and
 * five id'd views into six slots, and the array constructor casts them, passes five to the
 * superclass and keeps the root as rootLayout. No variable or field is bound, so executeBindings()
 * only zeroes mDirtyFlags, which invalidateAll() makes non-zero before requesting a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class SplashStatusBindingImpl extends SplashStatusBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  // view id -> index in the bindings array
  static {
    sViewsWithIds.put(R.id.glow, 1);
    sViewsWithIds.put(R.id.statusIcon, 2);
    sViewsWithIds.put(R.id.loading, 3);
    sViewsWithIds.put(com.obrorix.empalink.R.id.title, 4);
    sViewsWithIds.put(R.id.subtitle, 5);
  }

  // dirty flags; non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public SplashStatusBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Six slots are one root plus the five registered ids. For example, R.id.loading is registered
    // at 3, so bindings[3] is cast to LottieAnimationView.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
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

  public SplashStatusBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are read in superclass parameter order glow, loading, statusIcon, subtitle, title,
    // which gives 1, 3, 2, 5, 4.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (com.airbnb.lottie.LottieAnimationView) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's tag is no longer needed once mapBindings has placed it in slot 0.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Returns true for every id; nothing is stored.
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default: 
      return false;
    }
  }
}
