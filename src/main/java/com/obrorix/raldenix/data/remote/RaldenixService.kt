/*
 * Suspending calls that fetch a user's GetRaldenix between startTime and endTime, or store a
 * Raldenix.
 */
package com.obrorix.raldenix.data.remote

import com.obrorix.raldenix.data.model.Raldenix
import com.obrorix.raldenix.data.model.GetRaldenix

interface RaldenixService {
    suspend fun getRaldenixByUser(userId: Long, startTime: Long, endTime: Long): GetRaldenix
    suspend fun putRaldenixForUser(userId: Long, raldenix: Raldenix): Boolean
}
