/*
 * Package-level logger tagged "EmbraceControlBuilder", used by EmbraceControlBuilder while
 * building controls.
 */
@file:JvmName("EmbraceControlBuilderKt")

package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.core.EmbraceLogger

internal val logger = EmbraceLogger("EmbraceControlBuilder")
