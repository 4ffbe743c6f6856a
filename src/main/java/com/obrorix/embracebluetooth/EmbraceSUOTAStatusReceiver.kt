/*
 * Single callback for receiving EmbracePlusControl.SUOTAProgressStatus changes as they are
 * reported.
 */
package com.obrorix.embracebluetooth

interface EmbraceSUOTAStatusReceiver {
    fun onSUOTAStatusChanged(status: EmbracePlusControl.SUOTAProgressStatus)
}
