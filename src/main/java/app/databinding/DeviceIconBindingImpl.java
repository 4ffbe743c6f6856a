/*
 * Binds a layout of one image view and one text view to a Device. The text shows the serial
 * number, and the image shows one of two drawables, chosen by whether the device type is E4.
 * setDevice() and invalidateAll() each set a dirty bit and request a rebind. executeBindings()
 * then takes and clears the bits under the object lock, and writes both views only if bit 0x1 or
 * 0x2 was set.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obrorix.healthmonitor.R;
import com.obrorix.healthmonitor.logic.device.DeviceType;

import app.device.model.Device;

public class DeviceIconBindingImpl extends ItemAuraBinding {

    /**
     * Both lookup tables stay null because no view here is mapped by id and no layout is included.
     */
    public static final SparseIntArray viewIds = null;
    public static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Bit 0x1 means the device changed. Bit 0x2 means a full refresh was asked for by invalidateAll(). Both
     * fall inside the 0x3 mask that executeBindings() checks.
     */
    public long dirtyFlags = -1;
    // Keep a reference to the root layout.
    public final ConstraintLayout rootLayout;

    /**
     * Maps three slots: the root ConstraintLayout at 0, the image at 1 and the title at 2. The
     * next constructor casts them in that same order.
     */
    public DeviceIconBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIds));
    }

    public DeviceIconBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0, so nothing observable is registered, which is why
        // onFieldChange() always returns false.
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (AppCompatTextView) bindings[2]
        );
        this.imageView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x2 and schedules the first pass. The views are filled even
        // if setDevice() is never called, giving the ic_emb icon and null text.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, so a pending 0x1 is dropped. Nothing is lost, because 0x2
            // alone passes the 0x3 mask.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 1 is the device, and any other id returns false. A value that is not a Device throws
        // ClassCastException.
        if (1 == variableId) {
            setDevice((Device) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setDevice(Device Device) {
        this.mViewModel = Device;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A setDevice() that runs during the pass
        // sets a fresh bit and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String stringDeviceSerialNumber = null;
        boolean viewModelIsDeviceE4 = false;
        Drawable deviceIcon = null;
        Device viewModel = this.mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                stringDeviceSerialNumber = viewModel.getSerialNumber();
            }
            // A null device yields null here, which never equals E4. Example: an E4 device gets
            // ic_e4 and its serial number, while any other type, or no device, gets ic_emb.
            viewModelIsDeviceE4 = (((viewModel) != (null)) ? (viewModel.getDeviceType()) : (null)) == (DeviceType.E4);
            if ((dirtyFlags & 0x3L) != 0) {
                if (viewModelIsDeviceE4) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }
            }
            if (viewModelIsDeviceE4) {
                deviceIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_e4);
            }
            else {
                deviceIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_emb);
            }
        }
        // Uses the same mask that computed the values, so a pass without 0x1 or 0x2 leaves both
        // views untouched.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageView, deviceIcon);
            TextViewBindingAdapter.setText(this.titleView, stringDeviceSerialNumber);
        }
    }
}
