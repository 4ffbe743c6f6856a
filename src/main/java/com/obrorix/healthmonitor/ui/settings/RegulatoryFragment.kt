/*
 * Shows regulatory details: a fixed app version string, the current calendar year, and a UDI line
 * formatted from a string resource with that version and year.
 */
package com.obrorix.healthmonitor.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.databinding.FragmentRegulatoryBinding
import com.obrorix.healthmonitor.R
import java.time.Year

class RegulatoryFragment : Fragment() {

	private lateinit var binding: FragmentRegulatoryBinding

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		binding = FragmentRegulatoryBinding.inflate(inflater, container, false)
		binding.lifecycleOwner = viewLifecycleOwner
		setupToolbar()

		binding.appVersion.text = "3.3.7 (21091314)"

		// Read from the system clock in the default time zone each time the view is created, and
		// used for both the year label and the UDI text.
		val year = Year.now().value
		binding.year.text = year.toString()

		binding.udi.text = getString(R.string.android_regulatory_udi_value,
				"3.3.7", year)

		return binding.root
	}

	private fun setupToolbar() {
		binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
		binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
	}
}
