/*
 * Runs the email-and-password login screen. It binds the layout to a LoginViewModel, hands itself
 * to that view model as its LoginView, and turns the view model's State LiveData into
 * progress-button changes and error dialogs. A tap on the login button hides the keyboard, checks
 * the network and only then calls login. Each State that follows is rendered by onStateChanged,
 * and SUCCESS ends in endSuccessfulLogin updating the shared AppStateManager. The fragment
 * registers itself in both onCreate and onCreateView and unregisters in onDestroyView, so the view
 * model only holds it while a view exists.
 */
package com.obrorix.healthmonitor.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.healthmonitor.logic.AppStateManager
import app.databinding.LoginManualFragmentBinding
import app.ui.view.setDebouncedClickAction
import app.device.support.ErrorDialogHelper
import com.obrorix.healthmonitor.util.NetworkUtils
import com.github.razir.progressbutton.attachTextChangeAnimator
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.obrorix.healthmonitor.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginManualFragment : Fragment(), LoginView {
    /**
     * Assigned in onCreateView, so reading it before then or from onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: LoginManualFragmentBinding

    private val viewModel: LoginViewModel by viewModel()
    private val repository: AppStateManager by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Setting viewLifecycleOwner lets data-bound LiveData expressions in the layout stop
        // updating once this view is destroyed.
        binding = LoginManualFragmentBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
            setViewModel(this@LoginManualFragment.viewModel)
        }
        // Registered again here because onDestroyView clears it, and a fragment coming back from
        // the back stack gets a new view without a new onCreate.
        viewModel.setValue(this)
        // UI elements
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            setNavigationOnClickListener { onNavigationClick(it) }
        }
        // Binding to the view lifecycle lets the progress-button library clean up its animated
        // drawable when the view goes away.
        viewLifecycleOwner.bindProgressButton(binding.loginButton)
        binding.loginButton.attachTextChangeAnimator()
        binding.loginButton.setDebouncedClickAction {
            activity?.let(NetworkUtils::hideKeyboard)
            // The offline case shows its dialog here without calling the view model, so the state
            // never enters LOADING and the button keeps its label.
            if (!connectivityCheck()) {
                showPopup(R.string.error_title_login, R.string.error_message_login_connection)
            } else {
                // False selects the non-barcode login; the outcome arrives through state, not
                // through the returned Boolean.
                viewModel.login(false)
            }
        }
        // Observing with viewLifecycleOwner removes this observer in onDestroyView, so a recreated
        // view never ends up with two observers rendering the same state.
        viewModel.state.observe(viewLifecycleOwner) { onStateChanged(it) }
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.setValue(this)
    }

    /**
     * Reports offline only when an attached activity says the network is unavailable; with a null
     * activity it returns true.
     */
    override fun connectivityCheck(): Boolean {
        activity?.let {
            val result = NetworkUtils.isNetworkAvailable(it)
            if (!result)
                return false
        }
        return true
    }

    override fun endSuccessfulLogin() {
        // Runs in the fragment's lifecycleScope, so the update is cancelled if the fragment itself
        // is destroyed.
        lifecycleScope.launch {
            repository.updateState()
        }
    }

    // listeners
    private fun onNavigationClick(view: View) {
        findNavController().navigateUp()
    }

    /**
     * Every error state restores the login label before its dialog, so the user can retry; for
     * example LOADING followed by ERROR_NETWORK swaps the spinner back to the label and shows the
     * no-connection dialog.
     */
    private fun onStateChanged(state: LoginViewModel.State?) {
        when (state) {
            LoginViewModel.State.START ->
                binding.loginButton.hideProgress(R.string.global_label_login)
            LoginViewModel.State.LOADING ->
                binding.loginButton.showProgress { progressColor = -1 }
            LoginViewModel.State.SUCCESS -> {
                // The spinner is left running and the button disabled so that a second login
                // cannot start while the app state updates.
                binding.loginButton.isEnabled = false
                endSuccessfulLogin()
            }
            LoginViewModel.State.ERROR_UNAUTHORIZED -> {
                binding.loginButton.hideProgress(R.string.global_label_login)
                showPopup(R.string.error_title_login, R.string.error_message_wrong_login)
            }
            LoginViewModel.State.ERROR_EMAIL_VALIDATION -> {
                binding.loginButton.hideProgress(R.string.global_label_login)
                showPopup(R.string.login_dialog_title_email_not_verified, R.string.login_dialog_message_email_not_verified)
            }
            LoginViewModel.State.ERROR_NETWORK -> {
                binding.loginButton.hideProgress(R.string.global_label_login)
                showPopup(R.string.error_no_connection_title, R.string.error_no_connection_message)
            }
            LoginViewModel.State.ERROR_UNSUPPORTED_PHONE -> {
                binding.loginButton.hideProgress(R.string.global_label_login)
                showPopup(R.string.login_bluetooh_error_title, R.string.login_bluetooh_error_message)
            }
            LoginViewModel.State.ERROR_UNSUPPORTED_DEVICE -> {
                binding.loginButton.hideProgress(R.string.global_label_login)
                showPopup(R.string.error_unsupported_device_title, R.string.error_unsupported_device_subtitle)
            }
            LoginViewModel.State.ERROR_GENERIC -> {
                binding.loginButton.hideProgress(R.string.global_label_login)
                showPopup(R.string.error_generic_title, R.string.error_message_login_server)
            }
            // A LiveData with no value yet or a posted null leaves the screen unchanged.
            null -> {}
        }
    }

    override fun onDestroyView() {
        // Cleared before super so the view model stops calling back into a fragment whose view is
        // gone.
        viewModel.clearValue()
        super.onDestroyView()
    }

    override fun showPopup(titleRes: Int, messageRes: Int) {
        // A zero resource id on either side skips the dialog, and runOnUiThread lets callers on
        // other threads show it.
        if (titleRes != 0 && messageRes != 0)
            activity?.apply {
                this.runOnUiThread {
                    ErrorDialogHelper.showErrorDialog(this@LoginManualFragment.activity, titleRes, messageRes)
                }
            }
    }
}
