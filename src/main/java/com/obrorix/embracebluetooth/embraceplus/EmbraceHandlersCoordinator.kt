package com.obrorix.embracebluetooth.embraceplus

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend inline fun executeSynchronously(
    crossinline work: (complete: () -> Unit) -> Unit
) {
    // Suspends until work calls complete; calls after the first or after cancellation are ignored,
    // so complete may be invoked more than once.
    suspendCancellableCoroutine<Unit> { cont ->
        val token = cont
        work {
            if (token.isActive) {
                token.resume(Unit)
            }
        }
    }
}
