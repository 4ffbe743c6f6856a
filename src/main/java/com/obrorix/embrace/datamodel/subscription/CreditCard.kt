/*
 * Holds a payment card's billing address, brand, last four digits, expiry and default or deleted
 * flags as a single serializable value with no logic of its own.
 */
package com.obrorix.embrace.datamodel.subscription

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input that omits any key still decodes, and that property is
 * left null.
 */
@Serializable
data class CreditCard(
    val stripeId: String? = null,
    val addressCity: String? = null,
    val addressCountry: String? = null,
    val addressLineOne: String? = null,
    val addressLineOneCheck: String? = null,
    val addressLineTwo: String? = null,
    val addressState: String? = null,
    val addressZip: String? = null,
    val addressZipCheck: String? = null,
    val brand: String? = null,
    val country: String? = null,
    val currency: String? = null,
    val cvcCheck: String? = null,
    val lastFour: String? = null,
    val expMonth: Int? = null,
    val expYear: Int? = null,
    val funding: String? = null,
    val isDefault: Boolean? = null,
    val name: String? = null,
    val isDeleted: Boolean? = null,
)
