/*
 * Names the preference keys and a 60-second drift limit as file-private constants.
 */
package com.obrorix.embracebluetooth.embraceplus

private const val LAST_NTP_TIMESTAMP_KEY = "last-ntp-timestamp"
private const val LAST_BOOT_TIME_KEY     = "last-boot-time"

private const val MAXIMUM_DRIFT_ACCEPTABLE_SECONDS = 60L
