/*
 * Builds the last onboarding screen. Like the earlier steps, it shows text and an illustration
 * chosen by device type. Its button does not navigate: it marks onboarding as performed in
 * AppStorage and then asks AppStateManager to update the app state.
 */
package com.obrorix.healthmonitor.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.databinding.AuraGuideBase
import app.device.type.DeviceTypeViewModel
import app.healthmonitor.logic.AppStateManager
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.device.DeviceType
import com.obrorix.healthmonitor.storage.AppStorage
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnboardingStep3Fragment : Fragment() {

    private val viewModel: DeviceTypeViewModel by viewModel()
    /**
     * Koin injects AppStorage and AppStateManager lazily, so they are first resolved when the
     * button is tapped.
     */
    private val storage by inject<AppStorage>()
    private val service by inject<AppStateManager>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = DataBindingUtil.inflate<AuraGuideBase>(
            inflater, R.layout.fragment_onboarding_step_3, container, false
        )

        // The flag is written before updateState starts, so the state update runs with onboarding
        // already stored as performed.
        v.button.setDebouncedClickAction {
            storage.onboardingPerformed = true 
            // lifecycleScope ties the suspend call to this fragment and cancels it if the fragment
            // is destroyed first. The stored flag stays set in either case.
            lifecycleScope.launch {
                service.updateState()
            }
        }

        // As in the other steps, only DeviceType.E4 selects the e4 strings and image, and any
        // other type falls back to emb.
        v.textSubtitle.setText(
            if (viewModel.deviceType === DeviceType.E4) R.string.onboard3_title_e4 else R.string.onboard3_title_emb
        )
        v.textLabel.setText(
            if (viewModel.deviceType === DeviceType.E4) R.string.onboard3_content_e4 else R.string.onboard3_content_emb
        )
        // Passing a null theme loads the drawable without resolving theme attributes.
        v.imageIcon.setImageDrawable(
            if (viewModel.deviceType === DeviceType.E4) ResourcesCompat.getDrawable(
                resources,
                R.drawable.e4_wear3,
                null
            ) else ResourcesCompat.getDrawable(resources, R.drawable.emb_wear3, null)
        )

        return v.root
    }

}
