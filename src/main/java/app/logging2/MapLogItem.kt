/*
 * A log item that returns the map it was given as its dictionary.
 */
package app.logging2

import com.obrorix.common.log.LogItem

class MapLogItem(
    private val dictionary: Map<String, Any?>
) : LogItem {

    override fun toDictionary(): Map<String, Any?> = dictionary
}
