/*
 * Resolves the current time zone through the replaceable hook on each access.
 */
package com.obrorix.raldenix.utils

import kotlinx.datetime.TimeZone

object TimeZoneProvider {
    val timeZone: TimeZone
        get() = TimeZoneProviderHooks.provideTimeZone()
}
