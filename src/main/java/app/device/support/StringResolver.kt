/*
 * Wraps a Context so that callers can look up string resources, with optional format arguments.
 */
package app.device.support

import android.content.Context

class StringResolver(private val context: Context) {
    fun getString(resourceId: Int): String {
        return context.getString(resourceId)
    }

    fun getFormattedString(resourceId: Int, vararg args: Any?): String {
        return context.getString(resourceId, *args)
    }
}
