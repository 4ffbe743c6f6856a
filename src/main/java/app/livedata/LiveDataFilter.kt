package app.livedata

import androidx.lifecycle.LiveData
import b.p.v

/**
 * Values failing the predicate are skipped, so the output keeps its last matching value.
 */
fun <T> LiveData<T>.filter(predicate: (T) -> Boolean): LiveData<T> {
    val output = v<T>()

    output.o(this) { value ->
        postIfMatches(predicate, output, value)
    }

    return output
}

private fun <T> postIfMatches(
    predicate: (T) -> Boolean,
    filteredLiveData: v<T>,
    value: T
) {
    if (predicate(value)) {
        filteredLiveData.n(value)
    }
}
