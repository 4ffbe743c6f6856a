/*
 * Defaults for the number of files to sync and sync delays.
 */
package com.obrorix.embracebluetooth.embraceplus

private const val DEFAULT_SYNC_FILES_COUNT = 5
private const val kDefaultSyncDelay = 200L
private const val kDefaultSyncDelayAfterInterruption = 5000L
