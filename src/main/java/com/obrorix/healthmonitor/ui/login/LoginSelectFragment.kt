/*
 * Serves as the first login screen and offers two routes. One button follows the
 * action_login_barcode navigation action and the other follows action_login_manual. Both listeners
 * find the NavController from the clicked view when the button is tapped, and neither passes
 * arguments.
 */
package com.obrorix.healthmonitor.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.databinding.LoginOptionsBaseBinding
import app.ui.view.setDebouncedClickListener
import com.obrorix.healthmonitor.R

class LoginSelectFragment : Fragment() {

    lateinit var binding: LoginOptionsBaseBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login_select, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        val barcodeListener = Navigation.createNavigateOnClickListener(R.id.action_login_barcode, null)
        binding.researchLoginButton.setDebouncedClickListener(barcodeListener)

        val manualListener = Navigation.createNavigateOnClickListener(R.id.action_login_manual, null)
        binding.credentialsLoginButton.setDebouncedClickListener(manualListener)
        return binding.root
    }
}
