package app.healthmonitor.logic

import androidx.lifecycle.LiveData
import app.featureflag.FeatureFlagAgent
import androidx.lifecycle.MutableLiveData
import com.obrorix.healthmonitor.logic.AppState
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import com.obrorix.healthmonitor.storage.AppStorage

class AppStateManager(
    private val appStorage : AppStorage,
    private val featureFlagAgent : FeatureFlagAgent,
    private val enrollmentAgent : EnrollmentAgent
) {
    private val mutableState = MutableLiveData<AppState>()

    val state : LiveData<AppState> = mutableState

    /**
     * A missing user or token ends here with UNAUTHENTICATED, so neither fetch below runs.
     */
    suspend fun updateState() {
        val user = appStorage.user
        val token = appStorage.token
        if (user == null || token == null) {
            mutableState.postValue(AppState.UNAUTHENTICATED)
            return
        }

        // Feature flags and enrollment are fetched before the screen is chosen.
        featureFlagAgent.fetchFeatureFlagsIfStale()
        enrollmentAgent.fetchAndPersistEnrollment()

        // User is probably authenticated, we need to check what should be shown based on local configuration
        val state = when {
            // Checks run in order, so a user with no stored device address gets PAIRING even when
            // onboarding is also still pending.
            appStorage.deviceAddress == null -> AppState.PAIRING
            !appStorage.onboardingPerformed -> AppState.ONBOARDING
            else -> AppState.MAIN_SCREEN
        }
        mutableState.postValue(state)
    }
}
