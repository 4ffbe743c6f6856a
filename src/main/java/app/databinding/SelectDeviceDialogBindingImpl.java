/*
 * Binds a SelectDeviceViewModel to the device picker's RecyclerView. setViewModel, and changes to
 * the model's devices LiveData, set dirty bits and request a rebind. executeBindings then takes
 * and clears the bits under the lock, rereads only what the bits call for, and pushes the click
 * handler, item binder and device list into the RecyclerView through RecyclerViewBindings. The
 * devices LiveData is observed as local field 0, which is how onFieldChange hears of its changes.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.device.model.Device;
import app.ui.selectdevice.SelectDeviceViewModel;
import app.ui.recycler.util.RecyclerViewBindings;

import com.obrorix.android.recyclerview.adapter.ClickHandler;
import com.obrorix.android.recyclerview.adapter.binder.ItemBinder;
import com.obrorix.empalink.R;

import java.util.List;

public class SelectDeviceDialogBindingImpl extends SelectDeviceDialogBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Dirty bits: 0x1 means the devices LiveData changed, 0x2 means a view model was set, and 0x4
     * is set by invalidateAll. The mask 0x7 covers all three bits; 0x6 leaves out device-only changes.
     */
    public long mDirtyFlags = -1L;
    public final LinearLayout rootLayout;

    static {
        // The device list and root are not in this table; they reach slots 1 and 0 through their
        // view tags, which the constructor clears afterwards.
        sViewsWithIds.put(R.id.title, 2);
    }

    public SelectDeviceDialogBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // 3 slots: root at 0, device list at 1, title at 2.
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 3, sIncludes, sViewsWithIds));
    }

    /**
     * Field id 0 is the devices LiveData, registered through updateLiveDataRegistration(0, ...) in executeBindings. Any other id returns
     * false.
     */
    @Override
    public boolean onFieldChange(int _id,
            Object _tmpBoundObj,
            int _bindId) {
        switch (_id) {
            case 0:
                return onDevicesChanged((LiveData<List<Device>>) _tmpBoundObj, _bindId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setViewModel((SelectDeviceViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Sets bit 0x2, so the next executeBindings rereads the item binder, click handler and devices.
     */
    @Override
    public void setViewModel(SelectDeviceViewModel Vm) {
        this.Vm = Vm;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Sets only bit 0x1, so the next pass rereads the device list but leaves the adapter and click
     * handler alone. Returning true signals that a rebind is needed; any other field id is
     * ignored.
     */
    public final boolean onDevicesChanged(LiveData<List<Device>> Vm, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and then zeroing the flags under the lock means that changes arriving during
        // this pass set fresh bits and get a pass of their own instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SelectDeviceViewModel viewModel = Vm;
        List<Device> devicesViewModelDevices = null;
        ItemBinder<Device> viewModelItemBinder = null;
        LiveData<List<Device>> viewModelDevices = null;
        ClickHandler<Device> viewModelClickHandler = null;

        // Example: a LiveData update leaves 0x1, which passes this 0x7 test but fails both 0x6
        // tests below, so only setItems runs.
        if ((dirtyFlags & 0x7L) != 0) {



            if (viewModel != null) {
                // read viewModel.devices
                viewModelDevices = viewModel.getDevices();
            }
            // Runs even when the model is null, so a null model drops the observer on the previous
            // devices LiveData. A non-null value is observed as field 0.
            updateLiveDataRegistration(0, viewModelDevices);


            if (viewModelDevices != null) {
                // read viewModel.devices.value
                devicesViewModelDevices = viewModelDevices.getValue();
            }
        }
        // Example: setViewModel leaves 0x2 and invalidateAll leaves 0x4, and either one passes
        // 0x6, so the binder and click handler are reread. A null model leaves both of them null.
        if ((dirtyFlags & 0x6L) != 0) {



            if (viewModel != null) {
                // read viewModel.itemBinder
                viewModelItemBinder = viewModel.getItemBinder();
                // read viewModel.clickHandler
                viewModelClickHandler = viewModel.getClickHandler();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The click handler goes first. With no adapter yet, it is parked as a tag on the
            // RecyclerView, and setupAdapter reads that tag when it builds the adapter just after.
            RecyclerViewBindings.setClickHandler(this.deviceList, viewModelClickHandler);
            RecyclerViewBindings.setupAdapter(this.deviceList, viewModelItemBinder);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Runs after setupAdapter, so on the first pass the adapter already exists and
            // receives the items directly rather than through the tag.
            RecyclerViewBindings.setItems(this.deviceList, devicesViewModelDevices);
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
     * invalidateAll sets bit 0x4, which falls inside both masks, so the first pass runs every branch.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public SelectDeviceDialogBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 1 is the local field count: one slot for the observed devices LiveData.
        super(bindingComponent, root, 1, (androidx.recyclerview.widget.RecyclerView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
        // Clears the binding tags that mapBindings used to find the list and the root.
        this.deviceList.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
