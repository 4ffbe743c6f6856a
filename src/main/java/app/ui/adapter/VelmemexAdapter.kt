/*
 * ListAdapter for metric tiles, diffed through AdapterItemDiff. Each bind fills title, unit
 * subtitle and icon from resource ids, then applies visibility and icon tint according to the
 * item's status, formats the current value and the median, and wires a click that reports the
 * item's type. All binding happens in the payload overload of onBindViewHolder, which calls super
 * first and then rebinds the whole item.
 */
package app.ui.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.aura.VelmemexItem
import app.databinding.GuidelineSimpleBinding
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.VelmemexModelStatus
import com.obrorix.healthmonitor.model.VelmemexModelType
import java.util.Locale

class VelmemexAdapter(
    private val onVelmemexClicked: (VelmemexModelType) -> Unit,
) : ListAdapter<VelmemexItem, VelmemexAdapter.VelmemexViewHolder>(
    AdapterItemDiff()
) {
    inner class VelmemexViewHolder(val binding: GuidelineSimpleBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * labelResource and unitOfMeasure are string resource ids, and imageResource is a drawable id.
         */
        fun bind(item: VelmemexItem) {
            binding.textTitle.setText(item.labelResource)
            binding.textSubtitle.setText(item.unitOfMeasure)
            binding.imageIcon.setImageResource(item.imageResource)

            // suffix is used as a string resource id. A null suffix gives an
            // empty symbol.
            val valueSymbol = item.suffix?.let { binding.root.resources.getString(it) }
                ?: ""
            // The unit text is resolved once here for the average line built below.
            val levelName = binding.root.resources.getString(item.unitOfMeasure)

            // ENABLED shows value and subtitle; ENABLED_HIDING_VALUE hides them but keeps their
            // space since isInvisible is used, icon untinted; any other status hides them and
            // grays the icon. Every branch sets all three, so recycled holders carry no earlier
            // state.
            when (item.status) {
                VelmemexModelStatus.ENABLED -> {
                    binding.textValue.isVisible = true
                    binding.textSubtitle.isVisible = true
                    ImageViewCompat.setImageTintList(binding.imageIcon, null)
                }
                VelmemexModelStatus.ENABLED_HIDING_VALUE -> {
                    binding.textValue.isInvisible = true
                    binding.textSubtitle.isInvisible = true
                    ImageViewCompat.setImageTintList(binding.imageIcon, null)
                }
                else -> {
                    binding.textValue.isInvisible = true
                    binding.textSubtitle.isInvisible = true
                    ImageViewCompat.setImageTintList(
                        binding.imageIcon,
                        ColorStateList.valueOf(
                            ContextCompat.getColor(binding.root.context, R.color.gray_dark))
                    )
                }
            }


            // Float or Double gets one decimal, so 72.46 with symbol "%" shows "72.5%"; Int or
            // Long has no decimals, so 80 shows "80%"; anything else, null included, shows "-".
            // The text is set even when the status hides it.
            when (item.value) {
                is Float, is Double -> binding.textValue.text = String.format(
                    Locale.ENGLISH, "%.1f%s", item.value, valueSymbol
                )
                is Int, is Long -> binding.textValue.text = String.format(
                    Locale.ENGLISH, "%d%s", item.value, valueSymbol
                )
                else -> binding.textValue.text = "-"
            }

            // Only these four literal values count as no median and show "-"; otherwise a median
            // of 12.34f gives "12.3 " followed by the unit name.
            val average: String = when (item.median) {
                -1, -1.0f, 0, 0.0f -> "-"
                is Float, is Double -> String.format(
                    Locale.ENGLISH, "%.1f %s", item.median, levelName)
                is Int, is Long -> String.format(
                    Locale.ENGLISH, "%d %s", item.median, levelName)
                else -> "-"
            }

            // The average text is placed into the format_average_label string resource.
            binding.textLabel.text = binding.textLabel.resources.getString(
                R.string.format_average_label, average
            )

            // The click reports the item's type so the caller can tell tiles apart.
            binding.root.setDebouncedClickAction {
                onVelmemexClicked(item.type)
            }
        }
    }

    /**
     * Left empty because binding is done in the payload overload below.
     */
    override fun onBindViewHolder(holder: VelmemexViewHolder, position: Int) {
    }

    override fun onBindViewHolder(
        holder: VelmemexViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // The base payload implementation forwards to the empty two-argument overload, so the item
        // is bound in full right after.
        super.onBindViewHolder(holder, position, payloads)

        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Inflated through DataBinding so the generated GuidelineSimpleBinding exposes the tile's
     * views by name.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VelmemexViewHolder {
        val binding = DataBindingUtil.inflate<GuidelineSimpleBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_velmemex,
            parent,
            false
        )
        return VelmemexViewHolder(binding)
    }
}
