/*
 * Combines the executor and progress-delegate contracts into one type, adding no members.
 */
package com.obrorix.embracebluetooth

interface EmbraceSUOTAProtocol : EmbraceSUOTAExecutor, EmbraceSUOTAProgressDelegate {

}
