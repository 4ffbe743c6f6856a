/*
 * Generic DiffUtil callback that hands identity, content equality and change payloads to each
 * AdapterItem's own id(), content() and payload() methods.
 */
package app.ui.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.obrorix.healthmonitor.model.AdapterItem

class AdapterItemDiff<T : AdapterItem> : DiffUtil.ItemCallback<T>() {

    /**
     * Comparing classes first stops two different item kinds that share an id from being treated
     * as the same row.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean =
        oldItem::class == newItem::class && oldItem.id() == newItem.id()


    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.content() == newItem.content()
    }

    override fun getChangePayload(oldItem: T, newItem: T): Any? {
        return oldItem.payload(newItem)
    }
}
