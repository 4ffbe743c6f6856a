/*
 * Callbacks reporting start, progress per status, completion, and failure with byte counts and
 * reason.
 */
package com.obrorix.embracebluetooth

interface EmbraceSUOTAProgressDelegate {
    fun onProgress(status: EmbraceSUOTAControl.Status, progress: Double)
    fun onComplete(progress: Double)
    fun onFail(bytesSent: Double, totalBytes: Double, failure: SUOTAFailure)
    fun onStart()
}
