/*
 * Holds the string constants for permission scopes, Stripe statuses and app subscription statuses,
 * plus stateless predicates that group an app status into active, inactive, trial or warning sets
 * and match plan ids against fixed values.
 */
package com.obrorix.embrace.datamodel.subscription

object Subscriptions{
    const val SCOPE_SEIZURE_ALERT = "seizure:alert"
    const val SCOPE_SEIZURE_TRACK = "seizure:track"
    const val SCOPE_SEIZURE_GPS = "seizure:gps"
    const val SCOPE_SEIZURE_ADJUST_SENSITIVITY = "seizure:adjust:sensitivity"
    const val SCOPE_SLEEP_MONITOR = "sleep:monitor"
    const val SCOPE_ACTIVITY_MONITOR = "activity:monitor"
    const val SCOPE_REPORT_EXPORT = "report:export"

    const val SCOPE_AVAILABLE_CAREGIVERS = "caregiver:active:"

    // STRIPE SUBSCRIPTION STATUS
    const val STRIPE_ACTIVE = "active"
    /**
     * STRIPE_TRIAL has the same text as STATUS_TRIALING, and STRIPE_ACTIVE the same as
     * STATUS_ACTIVE, so either Stripe value passes isActive unchanged.
     */
    const val STRIPE_TRIAL = "trialing"
    const val STRIPE_CANCELED = "canceled"

    // APP SUBSCRIPTION STATUS
    const val STATUS_NO_AUTORENEWAL = "no-autorenewal"
    const val STATUS_PAYMENT_ISSUE = "payment-issue"
    const val STATUS_ACTIVE = "active"
    const val STATUS_TRIALING = "trialing"
    const val STATUS_TRIALING_NO_CARD = "trialing-no-card"
    const val STATUS_UNPAID = "unpaid"
    const val STATUS_ENDED = "ended"
    const val STATUS_TRIAL_EXPIRED = "trial-expired"
    const val STATUS_UNKOWN = "unknown"

    fun isActive(status: String?): Boolean =
        if (status == null) {
            false
        } else {
            status == STATUS_ACTIVE || status == STATUS_TRIALING || status == STATUS_NO_AUTORENEWAL || status == STATUS_PAYMENT_ISSUE || status == STATUS_TRIALING_NO_CARD
        }

    /**
     * A null status is neither active nor inactive, since both checks return false for it; any
     * string outside both lists, such as STRIPE_CANCELED, is likewise in neither.
     */
    fun isInactive(status: String?): Boolean =
        if(status == null){
            false
        } else {
            status == STATUS_UNPAID || status == STATUS_ENDED || status == STATUS_TRIAL_EXPIRED || status == STATUS_UNKOWN
        }

    /**
     * No null check is needed here, because comparing null with a constant gives false.
     */
    fun isTrial(status: String?): Boolean =
        status == STATUS_TRIALING || status == STATUS_TRIALING_NO_CARD

    /**
     * Every status flagged here is also in the isActive list, so a warning marks a subscription
     * that is still active.
     */
    fun isWarning(status: String?): Boolean =
        if ( status == null ) {
            false
        } else {
            status == STATUS_PAYMENT_ISSUE || status == STATUS_NO_AUTORENEWAL || status == STATUS_TRIALING_NO_CARD
        }

    fun isLite(id: Long): Boolean = id == 1L
    fun isStandard(id: Long): Boolean = id == 2L
    fun isPremium(id: Long): Boolean = id == 3L
    fun isUnlimitedCaregivers(id: Long): Boolean = id == 4L
    fun isRawData(id: Long): Boolean = id == 5L
    fun isDataExport(id: Long): Boolean = id == 6L
}
