package com.obrorix.healthmonitor.storage

interface RawDataStorageStrategy {

    /**
     * Defines whether raw data received from the device must be archived, and when.
     */
    fun getArchiveStrategy() : ArchiveStrategy

}
