/*
 * Supplies a DispatcherProvider that declares no members of its own beyond what the interface
 * defines.
 */
package app.dispatch

import com.obrorix.healthmonitor.DispatcherProvider

internal class DefaultDispatcherProvider : DispatcherProvider
