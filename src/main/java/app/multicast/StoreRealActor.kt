package app.multicast

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * A simple abstract class for an actor that can be closed.
 */
@Suppress("UNCHECKED_CAST")
abstract class StoreRealActor<T : Any>(scope: CoroutineScope) {
    /**
     * Rendezvous channel: send suspends until the consumer takes the value, so values are handled
     * one at a time, in order.
     */
    private val requests = Channel<Any>()
    private val closeSignal = CompletableDeferred<Unit>()

    /**
     * internal state to make sure we only call [onShutdown] once and that once shut down, the actor cannot be
     * used.
     */
    private val isClosed = AtomicBoolean(false)

    init {
        requests.consumeAsFlow()
            .onEach {
                // Identity check against a private object, so no T value can be mistaken for a
                // close request.
                if (it === sentinel) shutdownActor()
                else handle(it as T)
            }
            .catch { shutdownActor() }
            .launchIn(scope)
    }

    abstract suspend fun handle(value: T)
    protected open fun onShutdown() {}

    suspend fun close() {
        // Queued behind values already sent; throws if the channel is already closed.
        requests.send(sentinel)
        closeSignal.await()
    }

    /**
     * this can be in the `finally` of coroutine - no suspending allowed.
     */
    protected fun shutdownActor() {
        // `compareAndSet` prevents race conditions.
        if (isClosed.compareAndSet(false, true)) {
            try {
                onShutdown()
            } finally {
                requests.close()
                closeSignal.complete(value = Unit)
            }
        }
    }

    suspend fun send(value: T) = requests.send(value)

    companion object {
        private val sentinel = Any()
    }
}
