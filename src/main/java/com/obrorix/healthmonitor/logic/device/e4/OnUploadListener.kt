/*
 * Callback that gets each upload session event together with a Float progress value.
 */
package com.obrorix.healthmonitor.logic.device.e4

import com.obrorix.empalink.config.EmpaSessionEvent

interface OnUploadListener {
    fun onUploadingEvent(event: EmpaSessionEvent, progress: Float)
}
