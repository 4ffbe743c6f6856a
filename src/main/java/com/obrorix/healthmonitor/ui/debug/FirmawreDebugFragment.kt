/*
 * A firmware debug screen that binds FirmwareDebugViewModel to its layout and turns user choices
 * into view-model calls or navigation. Checking an option in the radio group maps the button ID to
 * a firmware distribution stage and passes it to setStage. The cancel button opens the SpO2
 * calibration destination. All wiring happens inside one run block on the newly inflated binding,
 * which returns the root view.
 */
package com.obrorix.healthmonitor.ui.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.databinding.SettingsBindingBase
import app.ui.debug.FirmwareDebugViewModel
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.device.plus.FirmwareDistributionStage
import org.koin.androidx.viewmodel.ext.android.viewModel

class FirmawreDebugFragment : Fragment() {
    private val viewModel by viewModel<FirmwareDebugViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return DataBindingUtil.inflate<SettingsBindingBase>(
            inflater, R.layout.fragment_debug_firmware, container, false
        ).run {
            lifecycleOwner = viewLifecycleOwner
            // The qualified label is needed because, inside run, viewModel resolves to the
            // binding's property rather than the fragment's.
            viewModel = this@FirmawreDebugFragment.viewModel

            optionGroup.setOnCheckedChangeListener { radioGroup, checkedId ->
                onStageChecked(radioGroup, checkedId)
            }
            cancelButton.setOnClickListener { onCalibrationClick(it) }

            root
        }
    }

    private fun onStageChecked(@Suppress("UNUSED_PARAMETER") radioGroup: RadioGroup, checkedId: Int) {
        // Any ID other than the alpha, beta and RC buttons falls back to MASTER, including the -1
        // that RadioGroup sends when its check is cleared.
        viewModel.setStage(when (checkedId) {
            R.id.radio_stage_alpha -> FirmwareDistributionStage.ALPHA
            R.id.radio_stage_beta -> FirmwareDistributionStage.BETA
            R.id.radio_stage_rc -> FirmwareDistributionStage.RC
            else -> FirmwareDistributionStage.MASTER
        })
    }

    /**
     * The clicked view is not used, and the click only forwards to the calibration navigation.
     */
    private fun onCalibrationClick(@Suppress("UNUSED_PARAMETER") view: View) {
        navigateToSpo2Calibration()
    }

    private fun navigateToSpo2Calibration() {
        findNavController().navigate(R.id.openSpo2Calibration)
    }
}
