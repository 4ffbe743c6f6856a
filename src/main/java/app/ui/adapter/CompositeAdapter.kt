/*
 * Pages AdapterItem values into a RecyclerView and hands view-type choice, holder creation and
 * binding to one AuraHistoryBinder, passing it the item and its adapter position.
 */
package app.ui.adapter

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrorix.healthmonitor.model.AdapterItem

class CompositeAdapter : PagingDataAdapter<AdapterItem, RecyclerView.ViewHolder>(callback) {

    private val delegate = AuraHistoryBinder()

    override fun getItemViewType(position: Int) = delegate.layoutFor(getItem(position), position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Paging placeholders come back as null, so such rows are left unbound.
        val item = getItem(position) ?: return
        delegate.bind(holder, item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegate.createViewHolder(parent, viewType)
    }

}
