/*
 * Stateless task that clears the wrapper's counters and restores the base BVP sample rate.
 * E4Device queues it on construction and on every disconnection.
 */
package com.obrorix.empalink.ble

import com.obrorix.empalink.EmpaLinkCWrapper

object ResetSampleRateTask : () -> Unit {
    private fun resetStreamingState() {
        EmpaLinkCWrapper.resetCounters()
        EmpaLinkCWrapper.setSampleRate(E4Device.BASE_BVP_SAMPLE_RATE)
    }

    override fun invoke() {
        resetStreamingState()
    }
}
