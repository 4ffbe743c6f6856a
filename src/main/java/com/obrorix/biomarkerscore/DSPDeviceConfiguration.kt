/*
 * Enumerates device configurations, each paired with a distinct integer rawValue from 1 through 9.
 */
package com.obrorix.biomarkerscore

enum class DSPDeviceConfiguration(val rawValue: Int) {
    E4_FULL(1),
    E4_LITE(2),
    EMB_PLUS_FULL_104(3),
    EMB_PLUS_LITE_104(4),
    EMB_PLUS_FULL_52(5),
    EMB_PLUS_LITE_52(6),
    EMB_PLUS_FULL_104_TEMP_1HZ(7),
    EMB_PLUS_FULL_52_TEMP_1HZ(8),
    EMB_PLUS_FULL_64(9);
}
