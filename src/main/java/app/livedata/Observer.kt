/*
 * Wraps a callback in an Observer that skips null values and forwards every other value.
 */
package app.livedata

import androidx.lifecycle.Observer

fun <T> nonNullObserver(observer: (T) -> Unit) =
    Observer<T> { invokeIfNonNull(observer, it) }

internal fun <T> invokeIfNonNull(
    observer: (T) -> Unit,
    value: T?
) {
    if (value != null) {
        observer(value)
    }
}
