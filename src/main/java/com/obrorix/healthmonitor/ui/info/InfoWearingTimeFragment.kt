/*
 * Shows a full-height bottom sheet about wearing time, themed with the Care style. The close
 * button dismisses it, and the discover button navigates to the how-to-use destination. The
 * content text comes from a string resource and goes to applyClickableLink, which colors a
 * fixed-length tail of it purple and makes that tail navigate to the user manual.
 */
package com.obrorix.healthmonitor.ui.info

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.navigation.fragment.findNavController

import app.databinding.FragmentInfoWearingTimeBinding
import app.ui.sheet.FullHeightBottomSheet
import app.ui.view.setDebouncedClickAction

import com.obrorix.healthmonitor.R

class InfoWearingTimeFragment : FullHeightBottomSheet() {

    fun applyClickableLink(view: TextView, text: String) {
        val builder = SpannableStringBuilder(text)

        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                this@InfoWearingTimeFragment.findNavController().navigate(R.id.userManualFragment)
            }
        }
        // The getColor overload that takes a theme exists only from API 23; older devices fall
        // back to the single-argument form.
        val color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(R.color.purple_500, null)
        } else {
            resources.getColor(R.color.purple_500)
        }

        // The link covers the 15 characters preceding the final character of the text
        builder.setSpan(ForegroundColorSpan(color), text.length - 15 - 1, text.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // For a 40-character text, the span covers indices 24 up to 39, leaving the last character
        // unstyled; the text needs at least 16 characters for the start index to be non-negative.
        builder.setSpan(clickableSpan, text.length - 15 - 1, text.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view.text = builder
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentInfoWearingTimeBinding.inflate(inflater.cloneInContext(ContextThemeWrapper(requireContext(), R.style.MaterialTheme_Care)), container, false)

        binding.closeButton.setDebouncedClickAction { dismiss() }
        binding.discoverButton.setDebouncedClickAction {
            findNavController().navigate(R.id.howToUseFragment)
        }

        val clickableText: String = resources.getString(R.string.wearing_time_info_content)
        applyClickableLink(binding.contentText, clickableText)

        return binding.root
    }
}
