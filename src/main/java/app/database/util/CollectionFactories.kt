/*
 * Factory helpers for the database layer's collections; the query list is copy-on-write, so
 * iterating it tolerates concurrent changes.
 */
package app.database.util

import com.squareup.sqldelight.Query

import java.util.concurrent.CopyOnWriteArrayList

internal fun newQueryList(): MutableList<Query<*>> {
	return CopyOnWriteArrayList<Query<*>>()
}

internal fun <T, R> newMap() = mutableMapOf<T, R>()

internal fun <T> newSet() = mutableSetOf<T>()

internal fun <T> threadLocalProvider(value: T?): () -> T? {
	val local = ThreadLocal<T?>()
	local.set(value)
	return local::get
}
