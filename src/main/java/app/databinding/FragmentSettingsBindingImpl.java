/*
 * Concrete settings binding. The two-argument constructor has mapBindings gather the root and
 * thirteen id'd views into a 14-slot array, and the array constructor casts each slot into the
 * matching superclass field. setVariable routes id 3 to setViewModel, which only stores the model.
 * executeBindings() writes no view values and just clears mDirtyFlags, which invalidateAll() sets
 * before requesting a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.settings.SettingsViewModel;

import com.obrorix.healthmonitor.R;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  // view id -> index in the bindings array
  static {
    sViewsWithIds.put(R.id.appBar, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.toolbar_title, 3);
    sViewsWithIds.put(R.id.enrollmentId, 4);
    sViewsWithIds.put(R.id.logout, 5);
    sViewsWithIds.put(R.id.serial, 6);
    sViewsWithIds.put(R.id.firmware, 7);
    sViewsWithIds.put(R.id.forgetDevice, 8);
    sViewsWithIds.put(R.id.debugButton, 9);
    sViewsWithIds.put(R.id.notificationSettings, 10);
    sViewsWithIds.put(R.id.manual, 11);
    sViewsWithIds.put(R.id.regulatory, 12);
    sViewsWithIds.put(R.id.credits, 13);
  }

  // dirty flags; non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Slot 0 is the CoordinatorLayout root and slots 1 to 13 follow sViewsWithIds. For example,
    // R.id.debugButton is registered at 9, so bindings[9] becomes debugButton.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // Any other id returns false without touching mViewModel, and a value for id 3 that is not a
    // SettingsViewModel throws ClassCastException at the cast.
    if (3 == variableId) {
      setViewModel((SettingsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(SettingsViewModel ViewModel) {
    // mDirtyFlags is left alone, so a new model neither marks the binding pending nor requests a
    // rebind.
    this.mViewModel = ViewModel;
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
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  public FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments go in superclass parameter order, not slot order: credits (slot 13) comes second
    // and the root (slot 0) eighth.
    super(bindingComponent, root, 0
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (android.widget.TextView) bindings[13]
        , (android.widget.Button) bindings[9]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.Button) bindings[8]
        , (android.widget.Button) bindings[5]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.LinearLayout) bindings[10]
        , (android.widget.LinearLayout) bindings[12]
        , (android.widget.TextView) bindings[6]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
        , (android.widget.TextView) bindings[3]
        );
    // this.root is the CoordinatorLayout field, while setRootTag on the next line gets the
    // constructor's View parameter.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No local field is observed, so every change returns false.
    switch (localFieldId) {
      default: 
      return false;
    }
  }
}
