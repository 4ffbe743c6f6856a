/*
 * Maps each signal kind to a distinct integer code, 0x01 through 0x09, in declaration order.
 */
package com.obrorix.biomarkerscore

enum class Signals(val value: Int) {
    HR(0x01),
    ACTI_COUNT(0x02),
    STD_ACC(0x03),
    RESPIRATION(0x04),
    TEMPERATURE(0x05),
    EDA_SCL(0x06),
    ON_WRIST(0x07),
    PPG_QUALITY(0x08),
    IBI(0x09);
}
