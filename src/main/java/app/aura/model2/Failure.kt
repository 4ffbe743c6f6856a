/*
 * Splits errors into database and remote kinds, each wrapping the exception that caused it.
 */
package app.aura.model2

import com.obrorix.common.repositories.Error

sealed class Failure : Error {
    data class DatabaseFailure(override val cause: Exception) : Failure()
    data class RemoteFailure(override val cause: Exception) : Failure()
}
