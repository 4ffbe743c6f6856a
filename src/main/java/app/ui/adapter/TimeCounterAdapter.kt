/*
 * Shows TimeCounterItem rows as cards, each with a title, subtitle, image and a duration written
 * as hours and minutes with styled spans. ListAdapter diffs submitted lists with AdapterItemDiff,
 * onCreateViewHolder inflates item_time_counter, and the inner view holder fills the card on each
 * bind. The item status sets the duration's opacity and whether the image gets a gray tint. Every
 * card's click runs the one callback passed to the constructor.
 */
package app.ui.adapter

import android.graphics.Typeface
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.aura.TimeCounterItem
import app.databinding.ItemBaseBinding
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.VelmemexModelStatus
import java.util.concurrent.TimeUnit

class TimeCounterAdapter(
    private val onTimeCounterClicked: () -> Unit
) : ListAdapter<TimeCounterItem, TimeCounterAdapter.TimeCounterViewHolder>(
    AdapterItemDiff()
) {

    override fun onBindViewHolder(holder: TimeCounterViewHolder, position: Int) {
        val item: TimeCounterItem = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeCounterViewHolder {
        val itemBinding = DataBindingUtil.inflate<ItemBaseBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_time_counter,
            parent,
            false
        )
        return TimeCounterViewHolder(itemBinding)
    }

    /**
     * Inner so that bind can reach the adapter's onTimeCounterClicked.
     */
    inner class TimeCounterViewHolder(val binding: ItemBaseBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TimeCounterItem) {
            binding.durationView.setText(item.titleResource)
            binding.subtitleView.setText(item.subtitleResource)
            binding.imageView.setImageResource(item.imageResource)
            // item.value is read as a total in minutes; for example 135 gives 135 % 60 = 15
            // minutes here and 2 hours below.
            val minutes = TimeUnit.MINUTES.toMinutes(item.value) % TimeUnit.HOURS.toMinutes(1)
            val hours = TimeUnit.MINUTES.toHours(item.value)
            val minutesString = minutes.toString()
            val hoursString = hours.toString()
            // The spans below use fixed offsets into this text, so the format must keep one letter
            // after the hours, one space, and the three-letter suffix "min".
            val text = "${hours}h ${minutes}min"
            // Bold numbers, slightly smaller unit suffixes.
            val spannableString = SpannableString(text)
            // For "2h 15min" the spans land on "2" bold [0,1), "h" at 0.9x [1,2), "15" bold [3,5)
            // after skipping "h ", and "min" at 0.9x [5,8).
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                hoursString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                RelativeSizeSpan(0.9f),
                hoursString.length,
                hoursString.length + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                hoursString.length + 2,
                hoursString.length + 2 + minutesString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            spannableString.setSpan(
                RelativeSizeSpan(0.9f),
                text.length - 3,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.titleView.setText(spannableString, TextView.BufferType.SPANNABLE)

            // Only ENABLED shows the duration fully opaque and any other status dims it to half;
            // statuses other than the two ENABLED ones also tint the image gray_dark, and the null
            // tint clears a gray left on a recycled holder.
            when (item.status) {
                VelmemexModelStatus.ENABLED -> {
                    binding.titleView.alpha = 1.0f
                    ImageViewCompat.setImageTintList(binding.imageView, null)
                }

                VelmemexModelStatus.ENABLED_HIDING_VALUE -> {
                    binding.titleView.alpha = 0.5f
                    ImageViewCompat.setImageTintList(binding.imageView, null)
                }

                else -> {
                    binding.titleView.alpha = 0.5f
                    ImageViewCompat.setImageTintList(
                        binding.imageView, ColorStateList.valueOf(
                            ContextCompat.getColor(
                                binding.root.context, R.color.gray_dark
                            )
                        )
                    )
                }
            }

            // The listener is set again on every bind; the callback takes no item, so all cards
            // trigger the same action.
            binding.root.setDebouncedClickAction {
                onTimeCounterClicked()
            }
        }
    }
}
