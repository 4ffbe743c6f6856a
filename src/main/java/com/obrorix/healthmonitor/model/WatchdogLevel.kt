package com.obrorix.healthmonitor.model

/**
 * Gravità di un messaggio di watchdog
 */
enum class WatchdogLevel {

    /**
     * Declared from least to most severe; reordering changes ordinal and compareTo results.
     */
    NONE,
    INFO,
    WARNING,
    ERROR

}
