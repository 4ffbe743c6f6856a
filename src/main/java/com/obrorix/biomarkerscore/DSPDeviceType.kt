/*
 * Lists the two device types, E4 and EMBRACE_PLUS, with no attached values.
 */
package com.obrorix.biomarkerscore

enum class DSPDeviceType {
    E4,
    EMBRACE_PLUS;
}
