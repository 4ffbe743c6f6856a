/*
 * Contract of four methods, each taking any number of log items.
 */
package com.obrorix.common.log

interface Logger {
    fun d(vararg items: LogItem)
    fun i(vararg items: LogItem)
    fun w(vararg items: LogItem)
    fun e(vararg items: LogItem)
}
