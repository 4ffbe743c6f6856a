package app.logging2

import com.obrorix.common.log.ExceptionLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsExceptionLogger : ExceptionLogger {
    /**
     * Records with Crashlytics first, then passes the same throwable to g.a_2.b.
     */
    override fun logException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
        g.a_2.b(throwable)
    }
}
