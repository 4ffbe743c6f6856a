/*
 * Exposes the coroutines IO dispatcher through one shared object for reuse.
 */
package com.obrorix.common.coroutines

import kotlinx.coroutines.Dispatchers

object CommonDispatchers {
    val IO = Dispatchers.IO
}
