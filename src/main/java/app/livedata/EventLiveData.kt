package app.livedata

import androidx.lifecycle.MutableLiveData

/**
 * LiveData of one-off events: [post] hands an event to the observers from any thread.
 */
class EventLiveData<T> : MutableLiveData<T>() {

    fun post(event: T) {
        postValue(event)
    }
}
