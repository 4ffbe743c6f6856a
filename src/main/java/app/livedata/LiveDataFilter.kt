/*
 * Derives a LiveData that forwards only the source values passing a predicate. Matches go out
 * through postValue, so they reach observers later on the main thread rather than during the
 * source's dispatch.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T> LiveData<T>.filter(predicate: (T) -> Boolean): LiveData<T> {
    val output = MediatorLiveData<T>()

    output.addSource(this) { value ->
        postIfMatches(predicate, output, value)
    }

    return output
}

private fun <T> postIfMatches(
    predicate: (T) -> Boolean,
    filteredLiveData: MediatorLiveData<T>,
    value: T
) {
    if (predicate(value)) {
        filteredLiveData.postValue(value)
    }
}
