@file:JvmName("DebugLog")

package app.logging

// The message is only built while debug output is enabled; the result is not written anywhere.
inline fun log(message: () -> String) {
    // Being inline, the message lambda needs no allocation at call sites.
    if (DebugFlags.isEnabled()) {
        val msg = message()
    }
}
