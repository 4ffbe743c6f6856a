/*
 * Defines the contract for login view models: data-bound email, password and inputValid fields, a
 * State stream the screen renders, and a login entry point, all holding a LoginView through
 * ValueHolderViewModel.
 */
package com.obrorix.healthmonitor.ui.login

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import app.ui.view.ValueHolderViewModel
import androidx.databinding.ObservableField

abstract class LoginViewModel : ValueHolderViewModel<LoginView>() {

    /**
     * In LoginManualFragment, SUCCESS and each ERROR_ value map to exactly one on-screen outcome.
     */
    enum class State {
        START,
        LOADING,
        SUCCESS,
        ERROR_UNAUTHORIZED,
        ERROR_EMAIL_VALIDATION,
        ERROR_NETWORK,
        ERROR_UNSUPPORTED_PHONE,
        ERROR_UNSUPPORTED_DEVICE,
        ERROR_GENERIC
    }

    abstract val inputValid: ObservableBoolean

    abstract val email: ObservableField<String>

    abstract val password: ObservableField<String>

    abstract val state: LiveData<State>

    /**
     * LoginManualFragment ignores the returned Boolean and reacts only to state.
     */
    abstract fun login(isBarcode: Boolean): Boolean
}
