/*
 * Acts as a property delegate that passes each newly assigned value, even an unchanged one, to the
 * notification agent's foreground cleanup.
 */
package com.obrorix.healthmonitor.logic

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class AppInForegroundObserver(initialValue: Boolean, private val agent: NotificationAgent
) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        agent.clearForegroundNotifications(newValue)
    }

}
