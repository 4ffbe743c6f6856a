package com.obrorix.healthmonitor.utils.log

/**
 * Helper DSL for assigning property values by key
 */
interface PropertiesDsl {
    /**
     * Inside an implementing scope, this member takes precedence over Kotlin's Pair-building to.
     */
    infix fun String.to(value: Any?) : Unit
}
