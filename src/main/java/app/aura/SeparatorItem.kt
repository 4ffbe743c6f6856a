/*
 * A list separator whose description is both its id and content.
 */
package app.aura

import com.obrorix.healthmonitor.model.AdapterItem

data class SeparatorItem(val description: String) : AdapterItem {
    override fun id(): String = description
    override fun content(): String = description
}
