package com.obrorix.empalink.delegate

import com.obrorix.empalink.config.EmpaSessionEvent

interface EmpaSessionManagerDelegate {
    /**
     * progress runs from 0 to 1 over all sessions being uploaded.
     */
    fun didUpdateSessionStatus(event: EmpaSessionEvent, progress: Float)
}
