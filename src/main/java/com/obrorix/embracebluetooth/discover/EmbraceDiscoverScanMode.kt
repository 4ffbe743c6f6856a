/*
 * Two scan settings a discovery caller can choose between: LOW_LATENCY or BALANCED.
 */
package com.obrorix.embracebluetooth.discover

enum class EmbraceDiscoverScanMode {
    LOW_LATENCY,
    BALANCED
}
