/*
 * Lists four sampling rate constants, from HZ_52 up to HZ_128, in ascending order.
 */
package com.obrorix.biomarkerscore

enum class DSPSamplingRate {
    HZ_52,
    HZ_64,
    HZ_104,
    HZ_128;
}
