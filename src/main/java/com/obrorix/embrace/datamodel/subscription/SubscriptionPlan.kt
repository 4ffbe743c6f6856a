/*
 * Carries one serializable subscription plan record: identifiers, Stripe id, price with currency,
 * billing interval, trial length, addon flag and name.
 */
package com.obrorix.embrace.datamodel.subscription

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPlan (
    val id: Long,
    val planClassId: Long,
    val stripeId: String,
    val amount: Int,
    val currency: String,
    val interval: String,
    val intervalCount: Int,
    val trialPeriodDays: Int,
    val isAddon: Boolean,
    val name: String,
)
