/*
 * Operator extensions that let AtomicReference and AtomicBoolean act as property delegates, so a
 * property declared with `by` reads and writes the atomic value through get and set.
 */
package app.database.util

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.reflect.KProperty

operator fun <T> AtomicReference<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()

operator fun AtomicBoolean.getValue(thisRef: Any?, property: KProperty<*>): Boolean = get()
operator fun AtomicBoolean.setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) = set(value)

operator fun <T> AtomicReference<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T)= set(value)
