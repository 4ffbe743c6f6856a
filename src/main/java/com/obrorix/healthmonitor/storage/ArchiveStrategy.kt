/*
 * Raw-data archiving choice: archive in every case, or only on error.
 */
package com.obrorix.healthmonitor.storage

enum class ArchiveStrategy {

    ALWAYS,
    ON_ERROR;

}
