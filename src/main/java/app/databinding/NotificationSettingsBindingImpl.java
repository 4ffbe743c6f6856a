/*
 * Builds the notification-settings binding from an inflated tree. The short constructor maps ten
 * ids into an eleven-slot array, and the long one casts each slot to its view type for the parent,
 * with slot 0 as the coordinator root. setVariable accepts only id 2, storing a SettingsViewModel.
 * No view reads that model, so executeBindings just clears the dirty flags that invalidateAll sets
 * during construction.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.settings.SettingsViewModel;

import com.obrorix.healthmonitor.R;

public class NotificationSettingsBindingImpl extends NotificationSettingsBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts as -1L, with every bit set, so the binding reports pending work until invalidateAll
     * in the constructor replaces the value with 0x2.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.appBar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.disabledCnt, 4);
        sViewsWithIds.put(R.id.btnGotoSettings, 5);
        sViewsWithIds.put(R.id.disconnectionSwitch, 6);
        sViewsWithIds.put(R.id.offWristSwitch, 7);
        sViewsWithIds.put(R.id.batterySwitch, 8);
        sViewsWithIds.put(R.id.internetSwitch, 9);
        sViewsWithIds.put(R.id.updateSwitch, 10);
    }

    public NotificationSettingsBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // 11 slots: the root at 0 and the ten ids from the table.
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 11, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean onFieldChange(int _id,
            Object _tmpBoundObj,
            int _bindId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other id returns false, so the caller can tell the variable does not belong to this
        // layout. If id 2 carries another type, the cast throws ClassCastException.
        if (2 == variableId) {
            setViewModel((SettingsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model without touching mDirtyFlags or requesting a rebind, so setting it
     * schedules no binding pass.
     */
    public void setViewModel(SettingsViewModel Vm) {
        this.Vm = Vm;
    }

    /**
     * executeBindings clears the flags and updates no view, because no view in this layout reads Vm.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * invalidateAll sets bit 0x2 rather than 0x1. hasPendingBindings only tests for non-zero, so the exact bit does not change
     * its answer.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public NotificationSettingsBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Arguments follow the parent constructor's order. The battery, disconnection, internet,
        // off-wrist and update switches come from slots 8, 6, 9, 7 and 10.
        super(bindingComponent, root, 0, (com.google.android.material.appbar.AppBarLayout) bindings[1]
                , (android.widget.Switch) bindings[8]
                , (android.widget.Button) bindings[5]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.Switch) bindings[6]
                , (android.widget.Switch) bindings[9]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (android.widget.Switch) bindings[7]
                , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.Switch) bindings[10]
        );
        // coordinatorLayout is bindings[0], the root. Its tag is cleared after mapping, and
        // setRootTag records this binding on the root view before the first invalidate.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
