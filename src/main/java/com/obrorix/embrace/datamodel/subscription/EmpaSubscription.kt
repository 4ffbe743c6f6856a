/*
 * Holds one subscription as a serializable record with its dates run through DateSerializer,
 * orders subscriptions by id, and picks a main item from its item list.
 */
package com.obrorix.embrace.datamodel.subscription

import app.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Trial, end and cancel dates may be absent and default to null, while start and current-period
 * dates are always required.
 */
@Serializable
data class EmpaSubscription(
    val id: Long = 0,
    val stripeId: String,
    val userId: Long,
    val status: String,
    val internalStatus: String,
    @Serializable(DateSerializer::class) val trialStartedAt: Date? = null,
    @Serializable(DateSerializer::class) val trialEndedAt: Date? = null,
    @Serializable(DateSerializer::class) val startedAt: Date,
    @Serializable(DateSerializer::class) val endedAt: Date? = null,
    @Serializable(DateSerializer::class) val currentPeriodStartedAt: Date,
    @Serializable(DateSerializer::class) val currentPeriodEndedAt: Date,
    @Serializable(DateSerializer::class) val canceledAt: Date? = null,
    val cancelAtEnd: Boolean = false,
    val requiresAction: Boolean = false,
    val items: List<SubscriptionItem>
) : Comparable<EmpaSubscription> {
    /**
     * Orders by id alone, ascending, so subscriptions with equal ids compare as 0 even when other
     * fields differ; for example, id 3 against id 5 gives -1.
     */
    override fun compareTo(other: EmpaSubscription): Int {
        return when {
            id < other.id -> return -1
            id == other.id -> return 0
            else -> 1
        }
    }

    // First item whose plan is known and is not an add-on
    fun getMainSubscription() = this.items.sorted().firstOrNull { it.plan?.isAddon == false }
}
