/*
 * Shows the user manual as a PDF once the view model reports that it is available. Two LiveData
 * flags drive the screen. A true availability flag loads the file at manualPath into the PDF view.
 * A true unavailability flag shows an error dialog. Either one hides the progress indicator.
 */
package com.obrorix.healthmonitor.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.databinding.FragmentUserManualBinding
import app.device.support.ErrorDialogHelper
import com.obrorix.healthmonitor.R
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserManualFragment : Fragment() {
    private val viewModel by viewModel<UserManualViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated with no parent; the returned root is attached by the framework.
        val binding = FragmentUserManualBinding.inflate(inflater, null, false)
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            setNavigationOnClickListener {
                findNavController().navigateUp()
            }
        }

        // A false value is ignored, so the progress indicator stays until a true value arrives.
        viewModel.manualAvailableData.observe(viewLifecycleOwner) { loaded ->
            if (loaded) {
                // manualPath is read only after the flag is true, when the path is expected to be
                // set.
                val file = File(viewModel.manualPath)
                binding.pdfView.fromFile(file).load()
                binding.progressIndicator.visibility = View.GONE
            }
        }

        viewModel.manualUnavailableData.observe(viewLifecycleOwner) { error ->
            if (error) {
                binding.progressIndicator.visibility = View.GONE
                // A null activity is passed through as is when the fragment is detached.
                ErrorDialogHelper.showErrorDialog(activity)
            }
        }
        return binding.root
    }
}
