/*
 * Offers two temperature rate constants, HZ_1 and HZ_4, carrying no data.
 */
package com.obrorix.biomarkerscore

enum class DSPTemperatureRate {
    HZ_1,
    HZ_4;
}
