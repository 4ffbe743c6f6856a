package com.obrorix.embracebluetooth

import android.content.Context
import com.obrorix.embracebluetooth.core.CentralManager
import com.obrorix.embracebluetooth.discover.BluetoothDiscover
import com.obrorix.embracebluetooth.model.EmbraceDeviceModel
import com.obrorix.embracebluetooth.model.EmbraceIdentifier

/**
 * The [EmbraceControl] provider
 *
 */
object EmbraceControlBuilder {

    /**
     * Factory for [EmbracePlusControl] instances that can work with [EmbracePlus] devices
     *
     * @param identifier the identifier of the device, which must be an EmbracePlus model
     * @param context is the [Context] object which has been created by the Android system
     * @param bluetoothDiscover the discovery used to find the device
     * @return the [EmbracePlusControl] instance
     */
    fun buildEmbracePlus(identifier: EmbraceIdentifier, context: Context, bluetoothDiscover: BluetoothDiscover): EmbracePlusControl {
        // Any other model fails here with IllegalArgumentException, before a central or manager is
        // built.
        require(identifier.model == EmbraceDeviceModel.EmbracePlus)
        logger.d("build $identifier")
        val central = EmbraceCentral(identifier, EmbracePlusControl.embracePlusSchema, bluetoothDiscover)
        // The same central fills two CentralManager parameters.
        val manager = CentralManager(identifier.address, central, central, context)

        val control = EmbracePlusControl(central)
        // The central and its manager reference each other, so this link is set only after both
        // exist.
        central.bluetoothCentral = manager
        logger.d("$identifier - created.")
        return control
    }
}
