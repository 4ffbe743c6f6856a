package app.ui.selectdevice

import androidx.lifecycle.asLiveData
import app.device.model.Device
import app.ui.recycler.adapter.binder.SimpleItemBinder
import app.ui.view.ValueHolderViewModel
import b.p.x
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
     * Only DevicesFound results pass through; other scan results leave the last list in place.
     */
    val devices = deviceScanner.scanResults
        .filterIsInstance<DeviceScanner.ScanResult.DevicesFound>()
        .map { it.devices }
        .asLiveData()
    /**
     * Starts as null, the same value clearSelection restores.
     */
    val selectedDevice = x<Device?>(null)
    val clickHandler: ClickHandler<Device>
        get() = ClickHandler<Device> { device -> value?.select(device) }

    fun getItemBinder(): ItemBinder<Device> {
        return SimpleItemBinder(
            1, // data binding variable id of the item
            R.layout.item_device_discovered
        )
    }

    fun clearSelection() {
        selectedDevice.k(null)
    }
}
