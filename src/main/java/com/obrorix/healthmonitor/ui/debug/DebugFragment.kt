/*
 * A debug screen fragment that inflates its layout with data binding, attaches the injected
 * DebugViewModel to it, and sends two user actions to the navigation controller. The toolbar's
 * close icon pops this screen off the back stack. A tap on the next button goes through
 * setDebouncedClickAction and navigates to the wearing-time debug destination. The binding is
 * assigned in onCreateView, so the toolbar setup and click wiring must run after inflation.
 */
package com.obrorix.healthmonitor.ui.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.databinding.ReportBindingBase
import app.ui.debug.DebugViewModel
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.storage.AppStorage
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DebugFragment : Fragment() {
    private val viewModel by viewModel<DebugViewModel>()
    private lateinit var binding: ReportBindingBase
    private val appStorage: AppStorage by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_debug, container, false)
        // This uses the view lifecycle rather than the fragment's, so bound expressions stop
        // updating once the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        binding.appVersion.text = "3.3.7 (21091314)"

        binding.setupToolbar()
        binding.nextButton.setDebouncedClickAction { onOpenWearingTimeClick() }

        return binding.root
    }

    private fun ReportBindingBase.setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener { onToolbarNavigationClick(it) }
    }

    /**
     * The clicked view is ignored, and closing only pops the back stack.
     */
    private fun onToolbarNavigationClick(@Suppress("UNUSED_PARAMETER") view: View) {
        findNavController().popBackStack()
    }

    private fun onOpenWearingTimeClick(): Unit = navigateToWearingDebug()

    private fun navigateToWearingDebug() {
        findNavController().navigate(R.id.open_wearing_debug)
    }
}
