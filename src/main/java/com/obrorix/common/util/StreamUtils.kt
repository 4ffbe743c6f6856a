package com.obrorix.common.util

import java.io.Closeable
import java.io.IOException

class StreamUtils {

    companion object {

        /**
         * Closes a Closeable without throwing eventual exception, logging it instead
         * @param closeable a Closeable entity, e.g. a stream
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // Null is ignored; only IOException is caught, other exceptions still propagate.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    // Goes through LoggerUtils, so it needs init first; a null message is logged
                    // as empty.
                    LoggerUtils.logError(e.message ?: "")
                }
            }
        }
    }
}
