/*
 * Builds the second onboarding screen. It inflates its layout and shows step-two text and an
 * illustration, chosen by whether DeviceTypeViewModel reports DeviceType.E4. Its button moves on
 * to onboarding3Fragment.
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
import app.databinding.AuraGuideBinding
import app.device.type.DeviceTypeViewModel
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.device.DeviceType
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnboardingStep2Fragment : Fragment() {

    /**
     * Koin provides the view model. Its deviceType decides every text and image choice made in
     * onCreateView.
     */
    private val viewModel: DeviceTypeViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = DataBindingUtil.inflate<AuraGuideBinding>(
            inflater, R.layout.fragment_onboarding_step_2, container, false
        )

        // Tapping goes forward to the third onboarding step by destination id.
        v.button.setDebouncedClickAction {
            findNavController().navigate(R.id.onboarding3Fragment)
        }

        // For each view, E4 selects the e4 resource and every other device type selects the emb
        // one.
        v.textSubtitle.setText(
            if (viewModel.deviceType === DeviceType.E4) R.string.onboard2_title_e4 else R.string.onboard2_title_emb
        )
        v.textLabel.setText(
            if (viewModel.deviceType === DeviceType.E4) R.string.onboard2_content_e4 else R.string.onboard2_content_emb
        )
        // The drawable is loaded with a null theme, so theme attributes are not resolved.
        v.imageIcon.setImageDrawable(
            if (viewModel.deviceType === DeviceType.E4) ResourcesCompat.getDrawable(
                resources,
                R.drawable.e4_wear2,
                null
            ) else ResourcesCompat.getDrawable(resources, R.drawable.emb_wear2, null)
        )

        return v.root
    }

}
