/*
 * Declares a type that exposes debug info of type T as a StateFlow.
 */
package com.obrorix.healthmonitor.utils

import kotlinx.coroutines.flow.StateFlow

interface HasDebugInfo<T> {
    val debugInfo: StateFlow<T>
}
