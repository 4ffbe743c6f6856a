/*
 * Contract for reporting analytics events with or without properties, screen views and user
 * identity.
 */
package com.obrorix.android.analytic

import app.common.data.analytics.EventProperties

interface AnalyticsInterface {

        fun trackEvent(eventName: String, properties: EventProperties)

        fun trackEvent(eventName: String)

        fun screen(screenName: String)

        fun identify(userId: String)
}
