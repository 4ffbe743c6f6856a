/*
 * Declares a single callback, select, that hands one Device to whatever implements it.
 */
package com.obrorix.healthmonitor.ui.dialog

import app.device.model.Device

interface SelectDeviceDialogView {
    fun select(device: Device)
}
