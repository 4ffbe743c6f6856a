/*
 * Transport calls used to begin, feed and end an upgrade.
 */
package com.obrorix.embracebluetooth

interface EmbraceSUOTAExecutor {
    fun startUpgrade()
    fun sendData(data: ByteArray)
    fun endUpgrade()
}
