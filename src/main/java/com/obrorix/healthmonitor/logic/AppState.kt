package com.obrorix.healthmonitor.logic

/**
 *  The state of the application.
 */
enum class AppState {
    /**
     * Declaration order fixes the ordinals; reordering changes any ordinal-based comparison.
     */
    UNAUTHENTICATED,
    PAIRING,
    ONBOARDING,
    MAIN_SCREEN
}
