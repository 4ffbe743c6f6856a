package com.obrorix.embrace.datamodel.subscription

import app.serialization.DateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * compareTo looks only at id, so two items with the same id but other differing fields compare as
 * 0 while equals is false, and a sorted set keeps only one.
 */
@Serializable
data class SubscriptionItem(
    val id: Long,
    val stripeId: String,
    val planId: Long,
    val quantity: Int,
    @Serializable(with = DateSerializer::class)
    val createdAt: Date,
    @Serializable(with = DateSerializer::class)
    val updatedAt: Date,
    @Serializable(with = DateSerializer::class)
    val deletedAt: Date? = null,
    val plan: SubscriptionPlan? = null
) : Comparable<SubscriptionItem> {

    /**
     * Compares an object to this item. We use the ID to determine the order
     *
     * @param other the object to compare
     * @return 0 if same, >0 if this > other, <0 if this < other
     */
    override fun compareTo(other: SubscriptionItem) = id.compareTo((other).id)
}
