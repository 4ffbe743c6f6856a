/*
 * Holds the process-wide settings factory that repositories read when they are constructed.
 * createFactory must run with an Android Context before any repository is built.
 */
package com.obrorix.usage.data.local

import android.content.Context

import com.russhwolf.settings.AndroidSettings
import com.russhwolf.settings.Settings

object SettingsFactory {
    var factory: Settings.Factory? = null

    fun createFactory(context: Context) {
        factory = AndroidSettings.Factory(context)
    }
}
