/*
 * Top-level DiffUtil callback for mixed aura history lists. History entries are matched by id and
 * compared by content, separators are matched and compared by their description, and a pair of
 * different kinds falls back to plain equality for identity and is never reported as having the
 * same content.
 */
package app.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import app.aura.AuraEdriItem
import app.aura.SeparatorItem
import com.obrorix.healthmonitor.model.AdapterItem

val callback = object : DiffUtil.ItemCallback<AdapterItem>() {
    override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
        return if (oldItem is AuraEdriItem && newItem is AuraEdriItem) {
            oldItem.id() == newItem.id()
        } else if (oldItem is SeparatorItem && newItem is SeparatorItem) {
            // Separators have no id here, so their description serves as their identity.
            oldItem.description == newItem.description
        } else {
            oldItem == newItem
        }
    }

    override fun areContentsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
        return if (oldItem is AuraEdriItem && newItem is AuraEdriItem) {
            oldItem.content() == newItem.content()
        } else if (oldItem is SeparatorItem && newItem is SeparatorItem) {
            oldItem.description == newItem.description
        } else {
            false
        }
    }

    override fun getChangePayload(oldItem: AdapterItem, newItem: AdapterItem): Any? {
        return if (oldItem is AuraEdriItem && newItem is AuraEdriItem) {
            oldItem.payload(newItem)
        } else if (oldItem is SeparatorItem && newItem is SeparatorItem) {
            oldItem.description == newItem.description
        } else {
            false
        }
    }

}
