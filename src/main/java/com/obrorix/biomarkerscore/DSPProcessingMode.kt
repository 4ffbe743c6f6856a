/*
 * Names two processing modes, LITE and FULL, with no attached values.
 */
package com.obrorix.biomarkerscore

enum class DSPProcessingMode {
    LITE,
    FULL;
}
