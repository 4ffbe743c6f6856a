/*
 * Shows a full-height bottom sheet with the temperature info layout, inflated under the Care
 * theme; its close view dismisses the sheet through a debounced click.
 */
package com.obrorix.healthmonitor.ui.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ContextThemeWrapper

import app.databinding.FragmentInfoTemperatureBinding
import app.ui.sheet.FullHeightBottomSheet
import app.ui.view.setDebouncedClickAction

import com.obrorix.healthmonitor.R

class InfoTemperatureFragment : FullHeightBottomSheet() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cloned inflater applies the themed wrapper to this layout only, so the inflater
        // passed in stays unchanged.
        val binding = FragmentInfoTemperatureBinding.inflate(inflater.cloneInContext(ContextThemeWrapper(requireContext(), R.style.MaterialTheme_Care)), container, false)

        binding.close.setDebouncedClickAction { dismiss() }

        return binding.root
    }
}
