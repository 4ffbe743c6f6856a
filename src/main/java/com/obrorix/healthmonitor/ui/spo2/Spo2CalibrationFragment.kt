/*
 * Shows SpO2 calibration progress from a Koin-provided view model in a data-bound layout and
 * reacts to its outcomes with dialogs. The view model is handed to the binding as UI state. Its
 * calibration status picks one of three reusable result dialogs. Its error events each open a
 * fresh error dialog. Both observers are tied to the view's lifecycle, so they stop when the view
 * is destroyed.
 */
package com.obrorix.healthmonitor.ui.spo2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.obrorix.healthmonitor.R
import app.databinding.FragmentSpo2CalibrationBinding
import com.obrorix.healthmonitor.logic.device.DeviceSpo2CalibrationStatus
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.spo2.Spo2CalibrationViewModel

class Spo2CalibrationFragment : Fragment() {
    private val calibrationViewModel: Spo2CalibrationViewModel by viewModel<Spo2CalibrationViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = DataBindingUtil.inflate<FragmentSpo2CalibrationBinding>(
        inflater,
        R.layout.fragment_spo2_calibration,
        container,
        false
    ).apply {
        // The owner must be set so LiveData bound in the layout updates only while the view
        // exists; observeViewModel then registers against the same view lifecycle.
        lifecycleOwner = viewLifecycleOwner
        setUiState(calibrationViewModel)

        observeViewModel()
    }.root

    /**
     * Built on first use inside an observer, when the fragment is attached and requireContext
     * works, then reused, so a repeated status re-shows one dialog instead of creating another.
     */
    private val completedPopup by lazy {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.spo2_calibration_completed_popup_title)
            .setPositiveButton(R.string.global_action_ok, null)
            .create()
    }

    private val pausedPopup by lazy {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.spo2_calibration_paused_popup_title)
            .setMessage(R.string.spo2_calibration_paused_popup_message)
            .setPositiveButton(R.string.global_action_ok, null)
            .create()
    }

    private val noMatchPopup by lazy {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.spo2_calibration_completed_no_match_popup_title)
            .setMessage(R.string.spo2_calibration_completed_no_match_popup_message)
            .setPositiveButton(R.string.global_action_ok, null)
            .create()
    }

    private fun observeViewModel() {
        // LiveData sends its latest value to each new observer, so after the view is recreated the
        // last DONE, DONE_NO_MATCH or BLOCKED status opens its dialog again; other statuses show
        // nothing.
        calibrationViewModel.calibrationStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                DeviceSpo2CalibrationStatus.DONE -> {
                    completedPopup.show()
                }

                DeviceSpo2CalibrationStatus.DONE_NO_MATCH -> {
                    noMatchPopup.show()
                }

                DeviceSpo2CalibrationStatus.BLOCKED -> {
                    pausedPopup.show()
                }

                else -> {}
            }
        }

        calibrationViewModel.events.observe(viewLifecycleOwner) { event ->
            showErrorPopup(event)
        }
    }

    private fun showErrorPopup(event: Spo2CalibrationViewModel.CalibrationUiEvent) {
        // This when has no else branch, so it compiles only while these three cases cover every
        // event type; a new event subtype needs its own message here.
        val messageId = when (event) {
            is Spo2CalibrationViewModel.CalibrationUiEvent.StartFailedEvent -> R.string.spo2_calibration_error_popup_message_start
            is Spo2CalibrationViewModel.CalibrationUiEvent.ContinueFailedEvent -> R.string.spo2_calibration_error_popup_message_continue
            is Spo2CalibrationViewModel.CalibrationUiEvent.TagFailedEvent -> R.string.spo2_calibration_error_popup_message_tag
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.spo2_calibration_error_popup_title)
            .setMessage(messageId)
            .setPositiveButton(R.string.global_action_ok, null)
            .create().show()
    }
}
