/*
 * Declares the device-picker dialog's binding: a device list, a title and the
 * SelectDeviceViewModel it reads. setViewModel is left to the subclass, which wires the model into
 * the list. The static inflate methods inflate dialog_select_device and cast the result to this
 * type, and the three-argument form supplies the default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.selectdevice.SelectDeviceViewModel;

import androidx.databinding.DataBindingUtil;

import com.obrorix.healthmonitor.R;

public abstract class SelectDeviceDialogBinding extends ViewDataBinding {
    public final RecyclerView deviceList;

    public final AppCompatTextView title;

    public SelectDeviceViewModel Vm;

    public SelectDeviceDialogBinding(Object _bindingComponent, View _root,
            int _localFieldCount, RecyclerView deviceList, AppCompatTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deviceList = deviceList;
        this.title = title;
    }

    /**
     * The subclass stores the model, marks it dirty and requests a rebind, so the list picks up
     * the model's item binder, click handler and devices on the next pass.
     */
    public abstract void setViewModel(SelectDeviceViewModel viewModel);

    /**
     * This forwards to the four-argument form with DataBindingUtil.getDefaultComponent() as the component.
     */
    public static SelectDeviceDialogBinding inflate(LayoutInflater inflater,
            ViewGroup _root, boolean _attachToRoot) {
        return inflate(inflater, _root, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SelectDeviceDialogBinding inflate(LayoutInflater inflater,
            ViewGroup _root, boolean _attachToRoot, Object _component) {
        return (SelectDeviceDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_select_device, _root, _attachToRoot, _component);
    }
}
