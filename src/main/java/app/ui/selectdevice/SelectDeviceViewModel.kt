/*
 * Turns the scanner's result flow into a device-list LiveData for the selection dialog and holds
 * the chosen device. Item clicks are routed to the attached dialog view, whose select() writes
 * selectedDevice.
 */
package app.ui.selectdevice

import androidx.lifecycle.asLiveData
import app.device.model.Device
import app.ui.recycler.adapter.binder.SimpleItemBinder
import app.ui.view.ValueHolderViewModel
import androidx.lifecycle.MutableLiveData
import com.obrorix.android.recyclerview.adapter.ClickHandler
import com.obrorix.android.recyclerview.adapter.binder.ItemBinder
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.device.DeviceScanner
import com.obrorix.healthmonitor.ui.dialog.SelectDeviceDialogView
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

class SelectDeviceViewModel(
    deviceScanner: DeviceScanner
) : ValueHolderViewModel<SelectDeviceDialogView>() {

    /**
     * Only Devices results pass through; other scan results leave the last list in place.
     */
    val devices = deviceScanner.scanResults
        .filterIsInstance<DeviceScanner.ScanResult.Devices>()
        .map { it.devices }
        .asLiveData()
    /**
     * Starts as null, meaning no device is chosen, and clearSelection() returns it to null.
     */
    val selectedDevice = MutableLiveData<Device?>(null)
    /**
     * A new handler is built on each read, and a click made while no view is held is ignored.
     */
    val clickHandler: ClickHandler<Device>
        get() = ClickHandler<Device> { device -> getValue()?.select(device) }

    fun getItemBinder(): ItemBinder<Device> {
        return SimpleItemBinder(
            1, // data binding variable id of the item
            R.layout.item_device_discovered
        )
    }

    fun clearSelection() {
        selectedDevice.value = null
    }
}
