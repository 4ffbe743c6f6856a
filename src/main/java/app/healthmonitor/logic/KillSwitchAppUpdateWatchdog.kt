/*
 * Turns a kill-switch evaluation into an app update status for the watchdog. Each check first
 * refreshes remote config, then returns UPDATED at once if the "killswitch" feature is disabled.
 * Otherwise it passes three values to the kill switch manager: the fixed build number, the remote
 * latest build parsed as an int, and the end-of-life step days. A latest build string that is not
 * numeric makes parseInt throw out of this call.
 */
package app.healthmonitor.logic

import app.token.KillSwitchManager
import com.obrorix.android.tool.KillSwitchState
import com.obrorix.healthmonitor.logic.AppUpdateWatchdog
import com.obrorix.healthmonitor.logic.config.RemoteConfigManager
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.model.WatchdogAppUpdateStatus

class KillSwitchAppUpdateWatchdog(
    private val killSwitchManager: KillSwitchManager,
    private val remoteConfigManager: RemoteConfigManager,
    private val featureFlagManager: FeatureFlagManager
) : AppUpdateWatchdog {

    override suspend fun checkForNewVersion(): WatchdogAppUpdateStatus {
        remoteConfigManager.updateConfig()
        if (featureFlagManager.hasFeatureDisabled("killswitch")) return WatchdogAppUpdateStatus.UPDATED
        // 21091314 is the build number of this app version
        val state = killSwitchManager.evaluateKillSwitch(
            21091314,
            Integer.parseInt(remoteConfigManager.getLatestBuild()),
            remoteConfigManager.getEolStepDays()
        )
        // Only three states map to a pending update; any other state counts as UPDATED.
        return when (state) {
            KillSwitchState.Warning -> WatchdogAppUpdateStatus.UPDATE_AVAILABLE
            KillSwitchState.ForceUpdate -> WatchdogAppUpdateStatus.UPDATE_NOW
            KillSwitchState.LogoutForceUpdate -> WatchdogAppUpdateStatus.FORCE_UPDATE
            else -> WatchdogAppUpdateStatus.UPDATED
        }
    }
}
