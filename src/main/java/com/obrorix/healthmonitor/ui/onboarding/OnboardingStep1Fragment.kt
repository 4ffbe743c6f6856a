/*
 * Builds the first onboarding screen. It inflates a data-bound layout and fills the subtitle, body
 * text and illustration with step-one resources, picked by the device type that
 * DeviceTypeViewModel reports. Its button moves on to onboarding2Fragment.
 */
package com.obrorix.healthmonitor.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.databinding.GuidelineCardBinding
import app.device.type.DeviceTypeViewModel
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.device.DeviceType
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnboardingStep1Fragment : Fragment() {

    /**
     * Koin supplies this view model. Only its deviceType is read, once each time the view is
     * created, to choose which resources to show.
     */
    private val viewModel: DeviceTypeViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = DataBindingUtil.inflate<GuidelineCardBinding>(
            inflater, R.layout.fragment_onboarding_step_1, container, false
        )

        // The only way forward from this screen is this button, which navigates by destination id.
        v.button.setDebouncedClickAction {
            findNavController().navigate(R.id.onboarding2Fragment)
        }

        // Each of the three choices below compares deviceType by identity with DeviceType.E4. Any
        // other type gets the emb variant.
        v.textSubtitle.setText(
            if (viewModel.deviceType === DeviceType.E4) R.string.onboard1_title_e4 else R.string.onboard1_title_emb
        )
        v.textLabel.setText(
            if (viewModel.deviceType === DeviceType.E4) R.string.onboard1_content_e4 else R.string.onboard1_content_emb
        )
        // With a null theme, getDrawable loads the drawable without applying theme attributes.
        v.imageIcon.setImageDrawable(
            if (viewModel.deviceType === DeviceType.E4) ResourcesCompat.getDrawable(
                resources,
                R.drawable.e4_wear1,
                null
            ) else ResourcesCompat.getDrawable(resources, R.drawable.emb_wear1, null)
        )

        return v.root
    }

}
