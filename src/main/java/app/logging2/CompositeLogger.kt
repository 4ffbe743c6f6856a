/*
 * Fans each log call out to every logger in the list, in list order, with the same items. An empty
 * list makes each call do nothing.
 */
package app.logging2

import com.obrorix.common.log.LogItem
import com.obrorix.common.log.Logger

class CompositeLogger(private val loggers: List<Logger>) : Logger {
    override fun d(vararg items: LogItem) {
        loggers.forEach { it.d(*items) }
    }

    override fun i(vararg items: LogItem) {
        loggers.forEach { it.i(*items) }
    }

    override fun w(vararg items: LogItem) {
        loggers.forEach { it.w(*items) }
    }

    override fun e(vararg items: LogItem) {
        loggers.forEach { it.e(*items) }
    }
}
