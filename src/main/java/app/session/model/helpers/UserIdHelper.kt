package app.session.model.helpers

import com.obrorix.common.repositories.providers.UserIdProvider

/**
 * The session rows are keyed by the logged user: without one there is nothing to key them by.
 */
object UserIdHelper {
    fun getUserId(userIdProvider: UserIdProvider): Long =
        userIdProvider.getUserId() ?: throw IllegalStateException("No user logged in")
}
