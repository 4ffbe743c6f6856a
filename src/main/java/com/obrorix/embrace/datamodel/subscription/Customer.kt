/*
 * Holds a serializable customer billing record whose fields can only be set inside the class, and
 * picks one subscription from its list as the active one.
 */
package com.obrorix.embrace.datamodel.subscription

import kotlinx.serialization.Serializable

@Serializable
class Customer {
    var userId: Long = 0L
        private set
    var stripeId: String? = null
        private set
    var currency: String? = null
        private set
    var isDelinquent: Boolean = false
        private set
    var creditCards: List<CreditCard>? = null
        private set
    var subscriptions: List<EmpaSubscription>? = null
        private set

    /**
     * Returns the last subscription that has not ended, or else the last subscription.
     */
    fun getActiveSubscription(): EmpaSubscription? {
        val lastSubscription: EmpaSubscription? = subscriptions?.lastOrNull { sub -> sub.endedAt == null }
        // A null or empty list gives null; if every subscription has an end date, the final one in
        // the list is still returned.
        return lastSubscription ?: (subscriptions ?: emptyList()).lastOrNull()
    }
}
