/*
 * Maps two AdapterItem kinds, AuraEdriItem and SeparatorItem, to RecyclerView layouts, creates
 * their view holders and fills their views. A host adapter calls layoutFor to get a view type,
 * which is the layout resource id itself. createViewHolder inflates by that id, and bind casts the
 * holder according to the model's type, so all three calls must agree on the item kind. History
 * rows show a formatted day, replaced by a today or yesterday label when close enough, plus a risk
 * badge chosen from the stored risk level.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.aura.AuraEdriItem
import app.aura.SeparatorItem
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.AdapterItem
import com.obrorix.healthmonitor.model.AuraRisk
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

class AuraHistoryBinder {
    /**
     * Abbreviated English weekday and two-digit day of month, so a Wednesday the 5th renders as
     * "Wed, 05"; the fixed locale keeps day names from following the device language.
     */
    private val dateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("EEE, dd", Locale.ENGLISH)

    /**
     * The position argument is not used; any item other than the two supported kinds, null
     * included, throws.
     */
    fun layoutFor(item: AdapterItem?, position: Int): Int {
        return when (item) {
            is AuraEdriItem -> R.layout.item_aura_history
            is SeparatorItem -> R.layout.item_aura_history_separator
            else -> throw UnsupportedOperationException("Unknown view")
        }
    }

    fun bind(holder: RecyclerView.ViewHolder, model: AdapterItem, position: Int) {
        if (model is AuraEdriItem) {
            // The cast relies on createViewHolder having built an AuraHistoryViewHolder for this
            // item's layout; a mismatch throws ClassCastException.
            val holderAura = holder as AuraHistoryBinder.AuraHistoryViewHolder


            val today = LocalDate.now()
            // The day text must be an ISO date such as 2024-03-05, otherwise parse throws
            // DateTimeParseException.
            val date = LocalDate.parse(model.auraEdri.day)

            with(holderAura) {
                // The formatted date is set first so the relative labels below can overwrite it.
                itemView.findViewById<TextView>(R.id.title).setText(dateFormatter.format(date))

                // Period.between is negative for past days, so yesterday gives days = -1;
                // requiring zero months and years keeps this to dates within a month, and abs
                // makes the check ignore direction.
                val period = Period.between(today, date)
                if (period.months == 0 && period.years == 0) {
                    when (abs(period.days)) {
                        0 -> itemView.findViewById<TextView>(R.id.title).setText(R.string.global_label_today)
                        1 -> itemView.findViewById<TextView>(R.id.title).setText(R.string.global_label_yesterday)
                    }
                }

                // A null value takes the no-result badge whatever riskLevel holds.
                if (model.auraEdri.value == null) {
                    itemView.findViewById<TextView>(R.id.subtitle).setText(R.string.aura_history_risk_no_calculated)
                    itemView.findViewById<TextView>(R.id.indicator).setText(R.string.aura_history_no_result)
                    itemView.findViewById<TextView>(R.id.indicator)
                        .setBackgroundResource(R.drawable.bg_aura_nope)
                } else {
                    // Temporary and final levels render alike: both low variants use the low text
                    // and background, both high variants the high ones; any other level leaves
                    // subtitle and indicator untouched.
                    when (AuraRisk.fromId(model.auraEdri.riskLevel)) {
                        AuraRisk.TEMP_LOW_RISK -> {
                            itemView.findViewById<TextView>(R.id.subtitle)
                                .setText(R.string.aura_history_risk_calculated)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setText(R.string.aura_history_low_risk)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setBackgroundResource(R.drawable.bg_aura_low)
                        }
                        AuraRisk.LOW_RISK -> {
                            itemView.findViewById<TextView>(R.id.subtitle)
                                .setText(R.string.aura_history_risk_calculated)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setText(R.string.aura_history_low_risk)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setBackgroundResource(R.drawable.bg_aura_low)
                        }
                        AuraRisk.TEMP_HIGH_RISK -> {
                            itemView.findViewById<TextView>(R.id.subtitle)
                                .setText(R.string.aura_history_risk_calculated)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setText(R.string.aura_history_high_risk)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setBackgroundResource(R.drawable.bg_aura_high)
                        }
                        AuraRisk.HIGH_RISK -> {
                            itemView.findViewById<TextView>(R.id.subtitle)
                                .setText(R.string.aura_history_risk_calculated)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setText(R.string.aura_history_high_risk)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setBackgroundResource(R.drawable.bg_aura_high)
                        }
                        AuraRisk.NO_RESULT -> {
                            itemView.findViewById<TextView>(R.id.subtitle)
                                .setText(R.string.aura_history_risk_no_calculated)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setText(R.string.aura_history_no_result)
                            itemView.findViewById<TextView>(R.id.indicator)
                                .setBackgroundResource(R.drawable.bg_aura_nope)
                        }
                        else -> {}
                    }
                }
            }
        } else if (model is SeparatorItem) {
            (holder as AuraSeparatorViewHolder).itemView.findViewById<TextView>(R.id.separator_description)
                .setText(model.description)
        }
    }

    /**
     * Any viewType other than the history layout id produces a separator holder, so view types
     * must come from layoutFor.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == R.layout.item_aura_history) {
            return AuraHistoryViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_aura_history, parent, false)
            )
        } else {
            return AuraSeparatorViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_aura_history_separator, parent, false)
            )
        }
    }

    /**
     * Holders keep no view references; bind looks each view up by id on every call.
     */
    class AuraHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    class AuraSeparatorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
