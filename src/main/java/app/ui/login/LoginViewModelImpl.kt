/*
 * Backs the login screen: the bound email and password fields drive an input-validity flag, and
 * login() sends the credentials to the login API and reports the outcome through the state
 * LiveData. A property-changed callback registered in init recomputes inputValid on every edit,
 * using the same checks that login() repeats before sending. login() sets state to LOADING and
 * runs the request in viewModelScope. It ends in SUCCESS only after the tokens and user are stored
 * and the Bluetooth and feature-flag checks pass, and every rejection clears AppStorage so that no
 * partial session remains. attach() resets the fields and the state for each new view.
 */
package app.ui.login

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.viewModelScope
import app.featureflag.FeatureFlagAgent
import app.healthmonitor.logic.StatusCode
import app.healthmonitor.logic.getResult
import app.utils.BluetoothUtils
import androidx.lifecycle.MutableLiveData
import com.obrorix.android.tool.TokenManager
import com.obrorix.common.util.LoggerUtils
import com.obrorix.common.util.StringUtils
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.embrace.datamodel.request.LoginRequest
import com.obrorix.healthmonitor.logic.Resource
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.ui.login.LoginView
import com.obrorix.healthmonitor.ui.login.LoginViewModel
import com.obrorix.healthmonitor.utils.BluetoothStatusProvider
import kotlinx.coroutines.launch

class LoginViewModelImpl(
    private val embraceApiInterface: EmbraceApi,
    private val appStorage: AppStorage,
    private val tokenManager: TokenManager,
    private val bluetoothStatusProvider: BluetoothStatusProvider,
    private val featureFlagAgent: FeatureFlagAgent,
    private val featureFlagManager: FeatureFlagManager
) : LoginViewModel() {

    override val email = ObservableField<String>()

    override val password = ObservableField<String>()

    /**
     * Starts false and is changed only by propertyCallback, so it is updated whenever either field
     * is set.
     */
    override val inputValid = ObservableBoolean(false)

    override val state = MutableLiveData(State.START)

    private val propertyCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Runs on every change to email or password, so it always reflects the current
            // input.
            inputValid.set(isInputValid())
        }
    }

    init {
        email.addOnPropertyChangedCallback(propertyCallback)
        password.addOnPropertyChangedCallback(propertyCallback)
        // Loads any token already stored before a login runs; it is reloaded again after a
        // successful login writes new ones.
        tokenManager.reloadToken()
    }

    override fun login(qrCode: Boolean): Boolean {
        // A second call while a request is in flight is rejected, and the caller gets false just
        // as for invalid input.
        if (state.value == State.LOADING) {
            return false
        }
        if (isInputValid()) {
            // Both !! rely on isInputValid(), which returns false for null or blank values.
            // Copying the values here keeps later edits out of the request.
            val emailValue = email.get()!!
            val passwordValue = password.get()!!
            state.value = State.LOADING
            // viewModelScope runs on the main thread, so the state.value writes inside are
            // allowed.
            viewModelScope.launch {
                getResult { embraceApiInterface.postLogin(LoginRequest(emailValue, passwordValue)) }.run {
                    if (status == Resource.Status.ERROR) {
                        // Stored session data is wiped on every failure, whatever the subcode.
                        appStorage.clear()

                        // Subcodes not listed here fall through to ERROR_GENERIC.
                        when (error?.subcode) {
                            // credential errors
                            3002, 1006, 3010 -> {
                                // qrCode only changes the log message; the resulting state is the
                                // same.
                                if (qrCode) {
                                    LoggerUtils.logWarning("Wrong credentials read from the QR Code")
                                } else {
                                    LoggerUtils.logWarning("Wrong credentials")
                                }
                                state.value = State.ERROR_UNAUTHORIZED
                            }
                            3011 -> {
                                state.value = State.ERROR_EMAIL_VALIDATION
                            }
                            StatusCode.FAILURE.subcode -> {
                                state.value = State.ERROR_NETWORK
                            }
                            else -> {
                                state.value = State.ERROR_GENERIC
                            }
                        }
                    } else if (status == Resource.Status.SUCCESS) {
                        // Tokens are saved before the user and device checks, so each rejection
                        // below has to clear them again.
                        appStorage.token = StringUtils.buildToken(data?.token)
                        appStorage.refreshToken = StringUtils.buildToken(data?.refreshToken)
                        // A success response without a user counts as a generic error, and the
                        // tokens just saved are cleared.
                        data?.user?.also { user ->
                            appStorage.user = user
                            featureFlagAgent.fetchFeatureFlagsIfStale()
                            // The checks run in order: an unsupported phone is reported before an
                            // unsupported device, and only a phone that passes both reaches
                            // SUCCESS.
                            when {
                                !isBluetoothAllowed() -> {
                                    appStorage.clear()
                                    state.value = State.ERROR_UNSUPPORTED_PHONE
                                }
                                !hasEmbPlus() -> {
                                    appStorage.clear()
                                    state.value = State.ERROR_UNSUPPORTED_DEVICE
                                }
                                else -> {
                                    // Picks up the tokens just written to appStorage.
                                    tokenManager.reloadToken()
                                    state.value = State.SUCCESS
                                }
                            }
                        } ?: run {
                            appStorage.clear()
                            state.value = State.ERROR_GENERIC
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    override fun attach(view: LoginView) {
        super.attach(view)
        // Setting the fields fires propertyCallback, which sets inputValid back to false for the
        // empty values.
        email.set("")
        password.set("")
        state.value = State.START
    }

    private fun isBluetoothAllowed(): Boolean {
        // With the default "5", the phone must report Bluetooth 5 support. A flag value containing
        // "4", such as "4", lets any phone through.
        val allowedVersion = featureFlagManager.getFeature("bt_allowed_version", "5")
        return allowedVersion.contains("4") || bluetoothStatusProvider.isBluetooth5Supported()
    }

    private fun hasEmbPlus() = featureFlagManager.hasFeatureEnabled("device_embplus_bt")

    /**
     * Example: a well-formed email with the password "secret1" (7 characters) passes, while
     * "secret" (6 characters) fails the length check.
     */
    private fun isInputValid(): Boolean {
        val username = email.get()
        val password = password.get()
        if (username.isNullOrBlank()) {
            return false
        }
        if (password.isNullOrBlank()) {
            return false
        }
        if (password.length <= 6) {
            return false
        }
        if (!BluetoothUtils.isValidEmail(username)) {
            return false
        }
        return true
    }
}
