/*
 * Three model states: enabled, enabled with its value hidden, or disabled.
 */
package com.obrorix.healthmonitor.model

enum class VelmemexModelStatus {

    ENABLED,
    ENABLED_HIDING_VALUE,
    DISABLED

}
