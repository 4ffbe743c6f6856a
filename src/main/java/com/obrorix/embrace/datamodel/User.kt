/*
 * Holds a user's account, profile, contacts, caregivers, devices and agreements in a mutable
 * serializable class whose every property has a default, so an instance can be created empty and
 * then filled in.
 */
package com.obrorix.embrace.datamodel

import com.obrorix.embrace.datamodel.device.Device
import app.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Representation of a user on the platform
 */
@Serializable
class User {
	var id: Long = 0L
	var email: String = ""
	var emailVerified: Boolean = false
	var firstName: String = ""
	var lastName: String = ""
	var gender: String? = null
	var country: String? = null
	var height: Int? = null
	var weight: Float? = null

	/**
	 * kotlinx.serialization has no built-in serializer for java.util.Date, so DateSerializer
	 * handles it.
	 */
	@Serializable(with = DateSerializer::class)
	var birthday: Date? = null
	var phones: List<Phone> = arrayListOf()
	var caregivers: List<Caregiver> = arrayListOf()
	/**
	 * Unlike the other lists, this one defaults to null rather than empty.
	 */
	var devices: List<Device>? = null
	var agreements: List<UserAgreementAcceptance> = emptyList()
}
