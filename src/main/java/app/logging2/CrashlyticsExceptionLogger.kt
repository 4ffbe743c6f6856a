package app.logging2

import com.obrorix.common.log.ExceptionLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsExceptionLogger : ExceptionLogger {
    /**
     * Records with Crashlytics first, then passes the same throwable to the planted log trees.
     */
    override fun logException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
        Timber.e(throwable)
    }
}
