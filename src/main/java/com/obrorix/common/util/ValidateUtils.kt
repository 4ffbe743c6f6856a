/*
 * Checks whether a timestamp lies between two fixed bounds, both inclusive; any value outside them
 * yields false.
 */
package com.obrorix.common.util

class ValidateUtils {
    companion object {

        @JvmStatic
        fun isTimestampValid(timestamp: Long): Boolean {
            if (timestamp >= 1441497541L &&       //05/09/2015 23:59:01 UTC
                timestamp <= 1767184353L    //31/12/2025 12:32:33 UTC
            ){
                return true
            }
            return false
        }
    }
}
