/*
 * States a kill switch check can report, from undefined to forced updates.
 */
package com.obrorix.android.tool

enum class KillSwitchState {
    Undefined,
    Ok,
    Warning,
    ForceUpdate,
    LogoutForceUpdate
}
