/*
 * A log item whose dictionary holds the tag and the possibly null message, nested together under a
 * single key.
 */
package app.logging2

import com.obrorix.common.log.LogItem

data class LogE4Sdk(
    val tag: String,
    val message: String?
) : LogItem {

    override fun toDictionary(): Map<String, Any?> = mapOf(
        "empalink" to mapOf(
            "tag" to tag,
            "message" to message
        )
    )
}
