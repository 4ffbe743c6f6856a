// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The registry serves
// only 18.4.3, which can't load beside the firebase-sessions 2.x that the other served Firebase
// libraries need (its registrar calls a sessions API that 2.x changed), and no matching sessions
// version is served. Holds the user id and writes each recorded exception to the device log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private var userId = ""

    fun setUserId(identifier: String) {
        userId = identifier
    }

    fun recordException(throwable: Throwable) {
        Log.e("Crashlytics", "non-fatal for user '$userId'", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
