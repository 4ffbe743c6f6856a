/*
 * Defines three log levels, and declaration order gives DEBUG the lowest ordinal.
 */
package com.obrorix.biomarkerscore

enum class LoggerLevel() {
    DEBUG,
    INFO,
    ERROR;
}
