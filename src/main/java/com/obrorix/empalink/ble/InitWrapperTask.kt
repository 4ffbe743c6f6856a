/*
 * Queued task that hands the signal delegate to EmpaLinkCWrapper.init. E4Device posts it first,
 * from its constructor.
 */
package com.obrorix.empalink.ble

import com.obrorix.empalink.EmpaLinkCWrapper
import com.obrorix.empalink.delegate.SignalDelegate

class InitWrapperTask(private val signalDelegate: SignalDelegate) : () -> Unit {

    private fun initWrapper() {
        EmpaLinkCWrapper.init(signalDelegate)
    }

    override fun invoke() {
        initWrapper()
    }
}
