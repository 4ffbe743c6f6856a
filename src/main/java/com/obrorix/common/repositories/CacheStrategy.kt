/*
 * Names three cache-use options that callers choose between.
 */
package com.obrorix.common.repositories

enum class CacheStrategy {
    CACHE_FIRST,
    CACHE_ONLY,
    NO_CACHE
}
