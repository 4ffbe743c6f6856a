/*
 * Shows a full-height bottom sheet whose layout depends on a feature flag. When
 * "device_embplus_bt" is on, it inflates the Emb layout; otherwise it inflates the E4 layout. Both
 * are inflated under the Care theme, and tapping the image view dismisses the sheet.
 */
package com.obrorix.healthmonitor.ui.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ContextThemeWrapper

import app.databinding.HowToUseE4BindingBase
import app.databinding.HowToUseEmbBindingBase
import app.ui.sheet.FullHeightBottomSheet
import app.ui.view.setDebouncedClickAction

import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager

import org.koin.android.ext.android.inject

class HowToUseFragment : FullHeightBottomSheet() {

    /**
     * Koin resolves this lazily on first access, which here happens inside onCreateView.
     */
    val featureFlagManager: FeatureFlagManager by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflating through this wrapper styles the sheet with MaterialTheme_Care, whatever theme
        // the host uses.
        val contextThemeWrapper = ContextThemeWrapper(requireContext(), R.style.MaterialTheme_Care)


        // The early return means exactly one of the two layouts is inflated per call.
        if (featureFlagManager.hasFeatureEnabled("device_embplus_bt")) {
            val bindingEMBPlus = HowToUseEmbBindingBase.inflate(inflater.cloneInContext(contextThemeWrapper), container, false)
            bindingEMBPlus.imageView.setDebouncedClickAction { dismiss() }
            return bindingEMBPlus.root
        }

        val bindingE4 = HowToUseE4BindingBase.inflate(inflater.cloneInContext(contextThemeWrapper), container, false)
        bindingE4.imageView.setDebouncedClickAction { dismiss() }
        return bindingE4.root
    }
}
