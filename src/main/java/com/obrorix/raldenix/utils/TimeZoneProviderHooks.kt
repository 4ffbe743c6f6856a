/*
 * Holds a swappable time zone supplier that defaults to the system default.
 */
package com.obrorix.raldenix.utils

import kotlinx.datetime.TimeZone

object TimeZoneProviderHooks {
    var provideTimeZone: () -> TimeZone = TimeZone.Companion::currentSystemDefault
}
