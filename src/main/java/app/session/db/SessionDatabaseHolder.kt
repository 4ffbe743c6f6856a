/*
 * Gives one lazily built SessionDatabase over the driver held by SessionDriverHolder.
 */
package app.session.db

import com.obrorix.sessionstorage.SessionDatabase

object SessionDatabaseHolder {

    /**
     * Reading this before createDriver has run throws.
     */
    internal val database: SessionDatabase by lazy {
        SessionDatabase(
            driver = SessionDriverHolder.getDriver()
                ?: throw IllegalArgumentException("No SqlDriver found!")
        )
    }
}
