package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.settings.SettingsViewModel;

import com.obrorix.healthmonitor.R;

public class FragmentRegulatoryBindingImpl extends FragmentRegulatoryBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  // view id -> index in the bindings array
  static {
    // Slot 0 is left for the root container, so six ids plus the root give the 7 slots passed to
    // mapBindings.
    sViewsWithIds.put(R.id.appBar, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.toolbar_title, 3);
    sViewsWithIds.put(R.id.appVersion, 4);
    sViewsWithIds.put(R.id.year, 5);
    sViewsWithIds.put(R.id.udi, 6);
  }

  // dirty flags; non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public FragmentRegulatoryBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // Only id 2 is accepted; any other id returns false and leaves mViewModel as it was. A
    // non-null value of another type throws ClassCastException, and null clears the view model.
    if (2 == variableId) {
      setViewModel((SettingsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(SettingsViewModel ViewModel) {
    // Only stores the reference. mDirtyFlags is untouched, so this call does not change what hasPendingBindings()
    // returns.
    this.mViewModel = ViewModel;
  }

  @Override
  public void executeBindings() {
    // Flags are read and written under this binding's lock, so executeBindings(), hasPendingBindings() and invalidateAll() see one consistent
    // value.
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
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  public FragmentRegulatoryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.LinearLayout) bindings[0]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        );
    // Runs after super(), which has already assigned container from bindings[0].
    this.container.setTag(null);
    setRootTag(root);
    // Called last, once every view field is assigned.
    invalidateAll();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default: 
      return false;
    }
  }
}
