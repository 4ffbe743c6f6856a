package com.obrorix.healthmonitor.logic.device.e4

/**
 * The timestamp is a Double and not a Long.
 */
interface OnTagMarkedListener {
    /**
     * The TAG event has been registered by the device.
     *
     * @param gmtTime  timestamp of tag press.
     */
    fun onTagMarked(gmtTime: Double)
}
