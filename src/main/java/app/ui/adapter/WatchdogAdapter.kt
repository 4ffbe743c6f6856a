/*
 * Renders WatchdogItem rows as status cards with a title, subtitle and icon. Each card then shows
 * either a running loading animation while the item is enabled, or a status icon picked from its
 * WatchdogLevel. Both bind overloads ignore payloads and rebind the whole card. An optional action
 * button appears only when the item carries both a badge and an action.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.aura.WatchdogItem
import app.databinding.StatusCardBinding
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.WatchdogLevel

class WatchdogAdapter : ListAdapter<WatchdogItem, WatchdogAdapter.WatchdogViewHolder>(
    AdapterItemDiff()
) {

    override fun onBindViewHolder(holder: WatchdogViewHolder, position: Int) {
        val item: WatchdogItem = getItem(position)
        holder.bind(item)
    }

    /**
     * Payloads are ignored, so even a partial change redraws the full card.
     */
    override fun onBindViewHolder(holder: WatchdogViewHolder, position: Int, payloads: MutableList<Any>) {
        val item: WatchdogItem = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchdogViewHolder {
        val itemBinding = DataBindingUtil.inflate<StatusCardBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_watchdog,
            parent,
            false
        )
        return WatchdogViewHolder(itemBinding)
    }

    inner class WatchdogViewHolder(private val binding: StatusCardBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private fun startAnimation() {
            binding.loading.playAnimation()
        }

        private fun stopAnimation() {
            binding.loading.cancelAnimation()
        }

        fun bind(item: WatchdogItem) {
            binding.title.setText(item.title)
            binding.subtitle.setText(item.subtitle)
            binding.img.setImageResource(item.iconResource)

            if (item.enabled) {
                binding.statusIcon.visibility = View.INVISIBLE
                binding.loading.visibility = View.VISIBLE

                // Checking isAnimating keeps a rebind from restarting a running animation; the
                // start is posted to the view's queue, so it runs after this bind returns.
                if (!binding.loading.isAnimating) {
                    binding.loading.post {
                        startAnimation()
                    }
                }
            } else {
                binding.statusIcon.visibility = View.VISIBLE
                binding.loading.visibility = View.INVISIBLE

                if (binding.loading.isAnimating) {
                    binding.loading.post {
                        stopAnimation()
                    }
                }

                // Levels other than ERROR, WARNING and INFO, such as NONE, fall back to ic_none.
                val statusResource = when (item.watchdogLevel) {
                    WatchdogLevel.ERROR -> R.drawable.ic_error
                    WatchdogLevel.WARNING -> R.drawable.ic_warning
                    WatchdogLevel.INFO -> R.drawable.ic_good
                    else -> R.drawable.ic_none
                }
                binding.statusIcon.setImageResource(statusResource)
            }

            // The spacer shows only when a level icon is on screen, which means the item is not
            // enabled and its level is not NONE.
            binding.whitespace.visibility =
                if (item.watchdogLevel != WatchdogLevel.NONE && !item.enabled) View.VISIBLE else View.GONE

            // Both badge and action must be set; the click listener is replaced whenever the
            // button is shown, so a recycled card does not fire a previous item's action.
            if (item.badge != null && item.action != null) {
                binding.actionButton.visibility = View.VISIBLE
                binding.actionButton.setText(item.badge!!)
                binding.actionButton.setDebouncedClickAction {
                    item.action?.let { it() }
                }
            } else {
                binding.actionButton.visibility = View.GONE
            }
        }
    }
}
