/*
 * Shows a full-height bottom sheet with the aura guide, drawn in the MaterialTheme_Care theme.
 */
package com.obrorix.healthmonitor.ui.aura

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import app.databinding.FragmentAuraGuideBinding
import app.ui.sheet.FullHeightBottomSheet
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R

internal class AuraGuideFragment : FullHeightBottomSheet() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Cloning the inflater with a theme wrapper applies the theme to this sheet's views only.
        val binding = FragmentAuraGuideBinding.inflate(inflater.cloneInContext(
            ContextThemeWrapper(activity, R.style.MaterialTheme_Care)
        ), container, false)
        // Tapping the image closes the sheet, and the debounce stops repeated taps from reaching
        // dismiss.
        binding.imageView.setDebouncedClickAction { dismiss() }
        return binding.root
    }
}
