/*
 * Contract for log records that turn themselves into string-keyed maps with nullable values.
 */
package com.obrorix.common.log

interface LogItem {
    fun toDictionary(): Map<String, Any?>
}
