/*
 * ListAdapter for aura summary cards, diffed through AdapterItemDiff. Each bind picks one of four
 * card states in order: high risk, low risk, inactive when the item is not enabled, otherwise
 * collecting. All binding happens in the payload overload of onBindViewHolder; it calls super and
 * then rebinds the whole item regardless of payloads. Every card gets the same click callback,
 * which receives no argument.
 */
package app.ui.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.aura.AuraCardItem
import app.databinding.AuraInfoBinding
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.AuraRisk

class AuraTodayAdapter(
    private val onAuraEdriClicked: () -> Unit
) :
    ListAdapter<AuraCardItem, AuraTodayAdapter.AuraTodayViewHolder>(
        AdapterItemDiff()
    ) {
    inner class AuraTodayViewHolder(val binding: AuraInfoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AuraCardItem) {
            when {
                // The risk checks come before isEnabled, so an item carrying a high or low risk
                // shows the completed card even when it is not enabled.
                AuraRisk.fromId(item.auraEdri?.riskLevel) == AuraRisk.HIGH_RISK -> {
                    with(binding) {
                        // Clearing the tint in every branch except the inactive one undoes the
                        // gray tint a recycled holder may still carry from an inactive card.
                        ImageViewCompat.setImageTintList(auraLogo, null)

                        auraTitle.setText(R.string.aura_card_title_completed)
                        auraSubtitle.setText(R.string.aura_card_subtitle_completed)

                        auraDescription.setText(R.string.aura_card_description_completed_high_risk)
                        // Each branch sets the badge visibility explicitly, since a recycled
                        // holder may have had it hidden by an inactive or collecting card.
                        auraRisk.isVisible = true
                        auraRisk.setText(R.string.aura_history_high_risk)
                        auraRisk.setBackgroundResource(R.drawable.bg_aura_high)
                    }
                }
                AuraRisk.fromId(item.auraEdri?.riskLevel) == AuraRisk.LOW_RISK -> {
                    with(binding) {
                        ImageViewCompat.setImageTintList(auraLogo, null)

                        auraTitle.setText(R.string.aura_card_title_completed)
                        auraSubtitle.setText(R.string.aura_card_subtitle_completed)

                        auraDescription.setText(R.string.aura_card_description_completed_low_risk)
                        auraRisk.isVisible = true
                        auraRisk.setText(R.string.aura_history_low_risk)
                        auraRisk.setBackgroundResource(R.drawable.bg_aura_low)
                    }
                }
                // Inactive cards gray the logo and hide the risk badge.
                !item.isEnabled() -> {
                    with(binding) {
                        ImageViewCompat.setImageTintList(
                            auraLogo,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(root.context, R.color.gray_dark))
                        )
                        auraTitle.setText(R.string.aura_card_title_inactive)
                        auraSubtitle.setText(R.string.aura_card_subtitle_inactive)
                        auraDescription.setText(R.string.aura_card_description_inactive)
                        auraRisk.isVisible = false
                    }
                }
                else -> {
                    with(binding) {
                        ImageViewCompat.setImageTintList(auraLogo, null)
                        auraTitle.setText(R.string.aura_card_title_collecting)
                        auraSubtitle.setText(R.string.aura_card_subtitle_collecting)
                        auraDescription.setText(R.string.aura_card_description_collecting)
                        auraRisk.isVisible = false
                    }
                }
            }

            // The callback takes no argument, so every card triggers the same action.
            binding.root.setDebouncedClickAction {
                onAuraEdriClicked()
            }
        }
    }

    /**
     * Left empty because binding is done in the payload overload below.
     */
    override fun onBindViewHolder(holder: AuraTodayViewHolder, position: Int) {

    }

    override fun onBindViewHolder(
        holder: AuraTodayViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // The base payload implementation forwards to the two-argument overload, which is empty
        // here, so the item is bound in full right after.
        super.onBindViewHolder(holder, position, payloads)

        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Inflated through DataBinding so the generated AuraInfoBinding exposes the card's views by
     * name.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuraTodayViewHolder {
        val binding = DataBindingUtil.inflate<AuraInfoBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_aura_today,
            parent,
            false
        )
        return AuraTodayViewHolder(binding)
    }
}
